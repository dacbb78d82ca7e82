// Stand-in: replaces com.google.android.gms.location.LocationRequest of play-services-location
// (the Builder MotoristaActivity uses).
package com.google.android.gms.location;

public final class LocationRequest {
    final int prioridade;
    final long intervaloMinimo;

    private LocationRequest(int prioridade, long intervaloMinimo) {
        this.prioridade = prioridade;
        this.intervaloMinimo = intervaloMinimo;
    }

    public static final class Builder {
        private final int prioridade;
        private final long intervalo;
        private long intervaloMinimo = -1;

        public Builder(int priority, long intervalMillis) {
            prioridade = priority;
            intervalo = intervalMillis;
        }

        public Builder setMinUpdateIntervalMillis(long minUpdateIntervalMillis) {
            intervaloMinimo = minUpdateIntervalMillis;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(prioridade, intervaloMinimo < 0 ? intervalo : intervaloMinimo);
        }
    }
}
