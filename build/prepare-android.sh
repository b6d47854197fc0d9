#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the Android libraries (AARs, the pulltorefresh apklib) on the
# class path, compiles the resources with Debian's aapt into R and target/resources.ap_, writes the
# test config Robolectric reads, and makes the backend stand-in's TLS key store.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar $T/apklib
res_args=()
packages=()
for lib in $T/android-libs/*.aar; do
  name=$(basename "$lib" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$lib" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for lib in $T/android-libs/*.apklib; do
  dir=$T/apklib/pulltorefresh
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -q -o "$lib" -d "$dir"; }
  res_args+=(-S "$dir/res")
  packages+=(com.handmark.pulltorefresh.library)
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.privenex.parent
PROPS
hosts=(api.parentcare.example api.familyguard.example api.example-host.example api.parentapp.example
       api.devicereg.example api.example api.family-guard.example api.service.example share.example
       maps.googleapis.com)
san=$(printf 'dns:%s,' "${hosts[@]}")
if [ ! -f $T/standin.jks ] || [ "$(cat $T/standin.san 2>/dev/null)" != "$san" ]; then
  rm -f $T/standin.jks
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend-stand-in \
    -ext "san=${san%,}" -keystore $T/standin.jks -storepass standin -keypass standin -storetype PKCS12 >/dev/null 2>&1
  echo "$san" > $T/standin.san
fi
