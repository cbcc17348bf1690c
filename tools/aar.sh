#!/usr/bin/env bash
# Run by pom.xml: unpacks the AARs Maven copied, puts their classes on the class paths, links
# src/main/res with theirs through Debian's aapt (R classes for the libraries only; the app
# keeps its committed R.java) and tells Robolectric where the resources are.
set -e
t=target gen=target/generated-sources/r
rm -rf $t/aar $gen && mkdir -p $gen $t/aar $t/classes $t/test-classes/com/android/tools
res=() pkgs=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for f in $t/aar-$scope/*.aar; do
    [ -f "$f" ] || continue
    d=$t/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ ! -f "$j" ] || unzip -qo "$j" -d $out
    done
    if [ $scope = main ] && [ -n "$(ls -A "$d"/res 2>/dev/null)" ]; then
      sed -i -E 's#<id name="([^"]+)"( ?/>)#<item type="id" name="\1"\2#g' "$d"/res/values*/*.xml 2>/dev/null || true
      res+=(-S "$d/res")
      pkgs+=("$(grep -o 'package="[^"]*"' "$d"/AndroidManifest.xml | head -1 | cut -d'"' -f2)")
    fi
  done
  rm -f $out/META-INF/MANIFEST.MF $out/META-INF/*.SF $out/META-INF/*.RSA $out/META-INF/*.DSA
done
aapt package -f -m --auto-add-overlay -J $gen -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk -F $t/app.ap_
rm -rf $gen/com/zalvibex/app
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.zalvibex.app\n' \
  "$PWD/$t/app.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
