#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) right after maven-dependency-plugin
# wrote the class-path-ordered lists of AAR files in the local repository:
#   target/aars/main.txt  AARs of compile+runtime scope
#   target/aars/all.txt   the same plus test scope (androidx.test:monitor etc. brought by Robolectric)
# It
#  1. unzips every AAR to target/aars/x/<artifactId>-<version>/ (once) and rewrites the few value
#     resources that only aapt2 accepts into their aapt1 form,
#  2. unzips classes.jar (+ libs/*.jar) of main AARs into target/classes and of test-only AARs into
#     target/test-classes (Maven puts no AAR on a class path),
#  3. runs Debian's aapt (v1) over the app's res/ + every main AAR's res/ against the API-29
#     framework-res.apk: R.java for the app package and every AAR package (--extra-packages),
#     R.txt, and the resource apk (resources.arsc + binary manifest + assets) for Robolectric.
# Usage: android-prepare.sh <project basedir> <build directory> <classes dir> <test-classes dir>
set -euo pipefail
BASE=$1 OUT=$2 CLASSES=$3 TEST_CLASSES=$4
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
X=$OUT/aars/x
GEN=$OUT/generated-sources/r
APK=$OUT/app-resources.apk

command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }
shopt -s nullglob
mkdir -p "$X" "$CLASSES" "$TEST_CLASSES"

# list file (paths joined by ':') -> one path per line
aar_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep '\.aar$' || true; }
mapfile -t MAIN < <(aar_list "$OUT/aars/main.txt")
mapfile -t ALL < <(aar_list "$OUT/aars/all.txt")
declare -A is_main=() seen=()
for a in "${MAIN[@]}"; do is_main[$(basename "$a" .aar)]=1; done
for a in "${ALL[@]}"; do
  n=$(basename "$a" .aar)
  [ -z "${seen[$n]:-}" ] || { echo "two AARs named $n.aar: rename one in tools/android-prepare.sh" >&2; exit 1; }
  seen[$n]=1
done

# AARs built by newer Android Gradle plugins hold value resources that only aapt2 accepts:
# rewrite them to the aapt1 form that means the same.
fix_res_for_aapt1() {
  local res=$1
  [ -d "$res" ] || return 0
  find "$res" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g'
}

# --- 1: unzip AARs (a file name carries the version, so a new version is a new folder) ----------
changed=0
for a in "${ALL[@]}"; do
  n=$(basename "$a" .aar)
  if [ ! -f "$X/$n/.done" ]; then
    rm -rf "${X:?}/$n"; mkdir -p "$X/$n"
    unzip -qo "$a" -d "$X/$n"
    fix_res_for_aapt1 "$X/$n/res"
    touch "$X/$n/.done"; changed=1
  fi
done
for d in "$X"/*/; do   # AARs that are no longer dependencies (version change without mvn clean)
  n=$(basename "$d")
  [ -n "${seen[$n]:-}" ] || { rm -rf "${X:?}/$n"; changed=1; }
done

# --- 2: AAR classes onto the class paths ----------------------------------------------------------
marker=$CLASSES/.aar-classes
if [ $changed = 1 ] || [ ! -f "$marker" ]; then
  # start from empty class folders so no class of a removed AAR stays behind; maven-compiler-plugin
  # recompiles the app's sources whose .class files are gone, maven-resources-plugin runs later anyway
  rm -rf "${CLASSES:?}"/* "${TEST_CLASSES:?}"/*
  for a in "${ALL[@]}"; do
    n=$(basename "$a" .aar)
    if [ -n "${is_main[$n]:-}" ]; then dest=$CLASSES; else dest=$TEST_CLASSES; fi
    for j in "$X/$n"/classes.jar "$X/$n"/libs/*.jar; do unzip -qqo "$j" -d "$dest"; done
  done
  touch "$marker"
  changed=1
fi

# --- 3: aapt --------------------------------------------------------------------------------------
pkg_of() { tr '\n' ' ' < "$1" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p'; }
app_pkg=$(pkg_of "$MANIFEST")
res_args=(-S "$RES")   # first -S wins: the app, then the AARs in class path order (dependents first)
pkgs=()
for a in "${MAIN[@]}"; do
  d=$X/$(basename "$a" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(pkg_of "$d/AndroidManifest.xml")
    if [ -n "$p" ] && [ "$p" != "$app_pkg" ]; then pkgs+=("$p"); fi
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
asset_args=()
[ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")

stamp=$OUT/aars/.aapt-stamp
if [ $changed = 0 ] && [ -f "$stamp" ] && [ -f "$APK" ] && [ -d "$GEN" ] \
   && [ -z "$(find "$MANIFEST" "$RES" "${asset_args[@]:1}" -newer "$stamp" -print -quit 2>/dev/null)" ]; then
  exit 0   # resources up to date
fi

rm -rf "$GEN"; mkdir -p "$GEN"
cmd=("$AAPT" package -f -m --auto-add-overlay
  -M "$MANIFEST"
  -I "$FRAMEWORK_RES"
  "${res_args[@]}"
  "${asset_args[@]}"
  -J "$GEN"
  --output-text-symbols "$OUT"
  -F "$APK")
[ -n "$extra" ] && cmd+=(--extra-packages "$extra")
echo "${cmd[*]}" | sed "s#$OUT#target#g; s#$BASE/##g" > "$OUT/aars/aapt-command.txt"
"${cmd[@]}"
touch "$stamp"
echo "aapt: R.java for $app_pkg + ${#pkgs[@]} library packages, resource apk $APK"
