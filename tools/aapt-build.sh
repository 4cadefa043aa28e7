#!/usr/bin/env bash
# Builds Android resources for the Maven build with Debian's aapt 1:
#   - patches AAR resources that aapt 1 / API-29 framework-res cannot compile,
#   - generates R.java for the app and for every library package (-J),
#   - packages a binary resource APK for Robolectric,
#   - puts the AARs' classes.jar (+ libs/*.jar) contents on the class path
#     (target/classes for main AARs, target/test-classes for test-only AARs),
#   - writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
shopt -s nullglob
BASEDIR=$1
T=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

OUT=$T/aapt
GEN=$T/generated-sources/aapt
rm -rf "$OUT" "$GEN" "$T/aars" "$T/aars-test"
mkdir -p "$OUT/res" "$GEN" "$T/classes" "$T/test-classes/com/android/tools" "$T/aars" "$T/aars-test"

# 0. unpack the AARs that maven-dependency-plugin copied (main and test-only)
for kind in main test; do
  dest=$T/aars; [ $kind = test ] && dest=$T/aars-test
  for a in "$T"/aar-files/$kind/*.aar; do
    d=$dest/$(basename "$a" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$a")
  done
done

# 1. library resources (copied, then patched for aapt 1)
SFLAGS=()
PKGS=()
for d in "$T"/aars/*/; do
  name=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -s "$d/R.txt" ]; then PKGS+=("$pkg"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$OUT/res/$name"
    SFLAGS+=(-S "$OUT/res/$name")
  fi
done
# aapt 1 fixes:
#  - android:lStar (API 31) is unknown to the API-29 framework-res: dropped from
#    <declare-styleable>; R.styleable.X_android_lStar is aliased to X_lStar below
#  - <id name="x"/> (AAPT2 shorthand) -> <item type="id" name="x"/>
find "$OUT/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i \
  -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e '/<attr name="android:lStar"[[:space:]]*\/>/d'
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx 'info.garriren.tatabahasa' | paste -sd: -)

# 2. R.java + resource APK (-S order = priority: the app's res first)
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${SFLAGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  -A "$BASEDIR/src/main/assets" \
  -F "$OUT/resources.ap_"

# aapt 1 fix, part 2: core's ColorStateListInflaterCompat reads
# R.styleable.ColorStateListItem_android_lStar on API >= 31; alias it to the
# library's own lStar attribute (what core itself falls back to below API 31).
find "$GEN" -name R.java -print0 | xargs -0 -r sed -i \
  -e 's/^\([[:space:]]*\)public static final int \([A-Za-z0-9_]*\)_lStar = \([0-9]*\);/&\n\1public static final int \2_android_lStar = \3;/'

# 3. classes of the AARs: main ones next to the app's classes, test-only ones
#    (androidx.test:monitor, espresso-idling-resource) next to the test classes
for d in "$T"/aars/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then (cd "$T/classes" && jar xf "$j"); fi
  done
done
for d in "$T"/aars-test/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then (cd "$T/test-classes" && jar xf "$j"); fi
  done
done
rm -rf "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# 4. Robolectric build-system API
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=info.garriren.tatabahasa
PROPS
