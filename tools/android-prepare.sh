#!/usr/bin/env bash
# Android build steps Maven cannot do by itself. Called by maven-antrun-plugin (generate-sources).
#  1. unpack every AAR copied by maven-dependency-plugin (target/aar-files/{main,test}/*.aar)
#     into target/aar/<groupId.artifactId>/ (jni/ and other big entries skipped), and extract its
#     classes.jar + libs/*.jar into target/classes (main AARs) or target/test-classes (test-only
#     AARs such as androidx.test:monitor) -- those dirs are on kotlinc's, javac's and surefire's
#     class path, which Maven never gives an AAR.
#  2. aapt (v1, Debian) package: src/main/res (+ public.xml / ids.xml written from R.java by
#     tools/gen-public-from-R.sh) + every main AAR's res/ against the API 29 framework-res.apk and
#     the API 30+ id stubs that tools/framework-extras.sh writes under target/ -> target/aapt/resources.ap_ + R.txt, and one
#     R.java per library package (its own R.txt symbols, final ids) in target/generated-sources/aapt.
#     aapt's R for the app package goes to target/aapt/app-r and is never compiled: the hand-written
#     R.java stays, its ids pinned by the generated public.xml.
#  3. target/test-classes/com/android/tools/test_config.properties for Robolectric.
# usage: android-prepare.sh <basedir> <builddir> <android-all.jar>
set -euo pipefail
base=$1
build=$2
android_all=$3
files=$build/aar-files
aar=$build/aar
gen=$build/generated-sources/aapt
out=$build/aapt
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw missing: apt-get install android-framework-res" >&2; exit 1; }

# ---- 1. AARs -------------------------------------------------------------------------------
# Any change in the AAR set (version bump, added/removed dependency) wipes what was extracted from
# them, so no stale library class survives in target/classes (copy-dependencies keeps the
# repository file's mtime, so timestamps alone cannot tell).
state=$(cd "$files" 2>/dev/null && find . -name '*.aar' -printf '%p %s %T@\n' | sort || true)
if [ ! -f "$aar/.state" ] || [ "$(cat "$aar/.state")" != "$state" ]; then
  rm -rf "$aar" "$out" "$build/classes" "$build/test-classes"
fi
mkdir -p "$aar" "$build/classes" "$build/test-classes"
# extract <zip> [entries...] into the current dir: unzip when installed (fast), else the JDK's jar
if command -v unzip >/dev/null; then
  x() { local z=$1 rc=0; shift; unzip -qo "$z" "$@" >/dev/null 2>&1 || rc=$?
        [ $rc -eq 0 ] || [ $rc -eq 1 ] || [ $rc -eq 11 ]; }   # 1: warning (empty zip), 11: entry absent
else
  x() { local z=$1; shift; jar xf "$z" "${@%\*}"; }   # jar takes dir names, not globs
fi
unpack() { # <aar file> <classes dir>
  local f=$1 cls=$2 name d
  name=$(basename "$f" .aar)
  d=$aar/$name
  [ -f "$d/.done" ] && return 0
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && x "$f" AndroidManifest.xml R.txt classes.jar 'libs/*' 'res/*' 'assets/*')
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$cls" && x "$j")
  done
  rm -rf "$cls/META-INF/MANIFEST.MF"
  # aapt2-isms in AAR values that aapt v1 rejects:
  #  <id name="x"/>                          -> <item type="id" name="x"/>   ("Found tag id where item is expected")
  #  <attr format=".." name="android:x"/>    -> <attr name="android:x"/>     ("Attribute "android:x" has already been defined")
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
    # aapt2 lets a layout use @id/x before any @+id/x; aapt v1 does not ("No resource found that
    # matches the given name"): declare every id of the library's R.txt as a value resource.
    if [ -s "$d/R.txt" ]; then
      mkdir -p "$d/res/values"
      { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
        awk '$2 == "id" { print "    <item type=\"id\" name=\"" $3 "\"/>" }' "$d/R.txt" | sort -u
        echo '</resources>'; } > "$d/res/values/zz_aapt1_ids.xml"
    fi
  fi
  touch "$d/.done"
}
main_aars=()
for f in "$files"/main/*.aar; do
  [ -e "$f" ] || continue
  unpack "$f" "$build/classes"
  main_aars+=("$aar/$(basename "$f" .aar)")
done
for f in "$files"/test/*.aar; do
  [ -e "$f" ] || continue
  [ -e "$files/main/$(basename "$f")" ] && continue          # already a main AAR
  unpack "$f" "$build/test-classes"
done

[ -f "$aar/.state" ] && [ "$(cat "$aar/.state")" = "$state" ] || echo "$state" > "$aar/.state"

# ---- 2. aapt -------------------------------------------------------------------------------
# the app's res/ plus public.xml and ids.xml pinning every id of the hand-written R.java
app_res=$build/res-app
if [ ! -d "$app_res" ] || [ -n "$(find "$base/src/main/res" "$base/src/main/java/${app_pkg//.//}/R.java" -newer "$app_res/values/public.xml" -print -quit)" ]; then
  rm -rf "$app_res"; mkdir -p "$app_res"
  cp -r "$base/src/main/res/." "$app_res/"
  bash "$base/tools/gen-public-from-R.sh" "$base/src/main/java/${app_pkg//.//}/R.java" "$app_res"
fi
res_args=(-S "$app_res")   # first -S wins on conflicts (app overrides libraries)
for d in "${main_aars[@]}"; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done

includes=(-I "$fw")
# stub "android" package with the API 30+ framework ids (see tools/framework-extras.sh)
fx=$build/aapt-framework-extras.apk
if [ ! -f "$fx" ]; then
  bash "$base/tools/framework-extras.sh" "$build/framework-extras" "$android_all"
  aapt package -f -x -M "$build/framework-extras/AndroidManifest.xml" \
    -S "$build/framework-extras/res" -F "$fx"
fi
includes+=(-I "$fx")

# skip when nothing changed since the last run (keeps the generated R.java untouched)
stamp=$out/resources.ap_
if [ -f "$stamp" ] && [ -z "$(find "$app_res" "$base/src/main/assets" "$manifest" "$aar" -newer "$stamp" -print -quit)" ] \
   && [ -f "$out/inputs" ] && [ "$(cat "$out/inputs")" = "${res_args[*]} ${includes[*]}" ]; then
  echo "aapt: up to date"
else
  rm -rf "$gen" "$out"
  mkdir -p "$gen" "$out/app-r"
  # aapt v1 knows API 29's foregroundServiceType flags only: "microphone" (API 30) is left out of
  # its copy (Robolectric reads the manifest itself)
  sed 's/ android:foregroundServiceType="microphone"//' "$manifest" > "$out/AndroidManifest.xml"
  aapt package -f -m --auto-add-overlay \
    -M "$out/AndroidManifest.xml" \
    "${includes[@]}" \
    "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -F "$out/resources.ap_" \
    -J "$out/app-r" \
    --output-text-symbols "$out" \
    2>&1 | { grep -v -e 'ResourceType W' -e 'libpng warning' || true; }
  # $out/app-r holds aapt's R for the app package: NOT compiled, the hand-written R (ids pinned by
  # res/values/public.xml) stays. One R per library package, with its own symbols only:
  for d in "${main_aars[@]}"; do
    [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ] || continue
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$app_pkg" ] || continue
    echo "$p $d/R.txt"
  done | sort | awk '{ f[$1] = f[$1] " " $2 } END { for (p in f) print p f[p] }' \
    | while read -r p txts; do
        mkdir -p "$gen/${p//.//}"
        # shellcheck disable=SC2086
        awk -v pkg="$p" -f "$base/tools/gen-r.awk" "$out/R.txt" $txts > "$gen/${p//.//}/R.java"
      done
  echo "${res_args[*]} ${includes[*]}" > "$out/inputs"
  echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, $(find "$gen" -name R.java | wc -l) library R classes"
fi

# ---- 3. Robolectric: where the resources apk and manifest are --------------------------------
mkdir -p "$build/test-classes/com/android/tools"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$manifest
android_custom_package=$app_pkg
EOF
