#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes beside ours and makes R with aapt.
set -e
t=target; mkdir -p $t/aar $t/classes $t/generated-sources/r
S=(); P=()
for f in $t/aar-files/*.aar; do
  d=$t/aar/$(basename $f .aar); rm -rf $d; unzip -q -o $f -d $d
  if [ -f $d/classes.jar ]; then unzip -qq -o $d/classes.jar -d $t/classes -x 'META-INF/*' || [ $? = 11 ]; fi
  [ -d $d/res ] && S+=(-S $d/res)
  P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
for f in $t/aar-test-files/*.aar; do mkdir -p $t/test-classes; unzip -p $f classes.jar > $t/x.jar; unzip -qq -o $t/x.jar -d $t/test-classes -x "META-INF/*" || [ $? = 11 ]; done; rm -f $t/x.jar
# Luban (not served) has no AAR here; BackGroupTasks reads its R.string.app_name, so its R is made from our resources
P+=(top.zibin.luban)
extra=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk ${extra:+--extra-packages $extra} -F $t/resources.ap_
