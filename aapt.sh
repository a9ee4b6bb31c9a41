set -e
cd "$(dirname "$0")"
T=${1:-$PWD/target}; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S_ARGS=(-S src/main/res); PKGS=()
for a in $T/aar/*.aar; do d=${a%.aar}; [ -d "$d" ] || unzip -qo "$a" -d "$d"; done
for d in $T/aar/*/; do d=${d%/}
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "$d/classes.jar" -x 'META-INF/*' || [ $? = 11 ])
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && unzip -qo "$j" -x 'META-INF/*' || [ $? = 11 ]); done
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then S_ARGS+=(-S "$d/res"); PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
PKGS+=(com.utility)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --custom-package com.weather.forecast.widget.daily.live.apps.radar.maps -A src/main/assets -M src/main/AndroidManifest.xml "${S_ARGS[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r ${EXTRA:+--extra-packages $EXTRA} -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.weather.forecast.widget.daily.live.apps.radar.maps
android_merged_assets=$PWD/src/main/assets
P
