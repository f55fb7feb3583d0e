#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: the AARs' classes go on the class path, Debian's aidl
# makes the binder classes, Debian's aapt makes the R classes and the resource APK, and Robolectric gets
# its test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
GEN=$T/generated-sources/android
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$GEN" $T/aar-res
mkdir -p "$GEN" $T/classes $T/aar-res $T/test-classes/com/android/tools

# Each AAR: its classes (and bundled jars) into target/classes, its res and package name for aapt.
RES_ARGS=()
PKGS=com.ixlalor.tv.library.account
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  mkdir -p "$dir"
  unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -x "META-INF/*" -d $T/classes 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ -d "$dir/res" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
  fi
done

# Binder classes.
if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' | while read -r f; do
    grep -q '^parcelable' "$f" && continue
    aidl --lang=java -Isrc/main/aidl -o"$GEN" "$f"
  done
fi

# R classes and the resource APK.
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  "${ASSETS[@]}" -I "$FRAMEWORK" -J "$GEN" -F $T/resources.ap_ --extra-packages "$PKGS"

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ixlalor.tv.alexa
PROPS
