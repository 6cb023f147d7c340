# Fetches the AndroidX libraries one by one from Maven Central, unpacks their classes into
# target/classes and makes R and target/app.ap_ with aapt.
set -e
t=target
mkdir -p $t/aar $t/classes $t/generated-sources/r
while read g v as; do for a in $as; do
  d=$t/aar/$a f=$t/aar/$a.zip u=https://repo1.maven.org/maven2/${g//.//}/$a/$v/$a-$v
  [ -s $f ] || curl -sfo $f $u.aar || curl -sfo $f $u.jar
  rm -rf $d; unzip -qo $f -d $d
  j=$d/classes.jar; [ -f $j ] || j=$f
  unzip -qo $j -d $t/classes
  [ -d $d/res ] && S="$S -S $d/res" && find $d/res -name '*.xml' | xargs -r sed -i -E 's/<id name="([^"]*)"\/>/<item name="\1" type="id"\/>/; /android:lStar/d'
  [ -s $d/R.txt ] && P="$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)"
done; done <<L
androidx.activity 1.12.0 activity-compose activity
androidx.annotation 1.4.1 annotation-experimental
androidx.annotation 1.9.1 annotation-jvm
androidx.arch.core 2.2.0 core-common core-runtime
androidx.collection 1.5.0 collection-jvm
androidx.compose.animation 1.10.0 animation-android animation-core-android
androidx.compose.foundation 1.10.0 foundation-android foundation-layout-android
androidx.compose.runtime 1.11.2 runtime-android runtime-annotation-android runtime-retain-android runtime-saveable-android
androidx.compose.ui 1.11.2 ui-android ui-geometry-android ui-graphics-android ui-text-android ui-unit-android ui-util-android
androidx.core 1.16.0 core-ktx core
androidx.core 1.0.0 core-viewtree
androidx.customview 1.0.0 customview-poolingcontainer
androidx.emoji2 1.4.0 emoji2
androidx.graphics 1.0.1 graphics-path
androidx.lifecycle 2.10.0 lifecycle-common-jvm lifecycle-runtime-android lifecycle-runtime-compose-android
androidx.lifecycle 2.9.4 lifecycle-viewmodel-android
androidx.lifecycle 2.9.0 lifecycle-viewmodel-savedstate-android
androidx.navigation3 1.1.4 navigation3-runtime-android navigation3-ui-android
androidx.navigationevent 1.1.2 navigationevent-android navigationevent-compose-android
androidx.savedstate 1.4.0 savedstate-android savedstate-compose-android
androidx.test.espresso 3.7.0 espresso-idling-resource
androidx.test 1.8.0 monitor
androidx.tracing 1.3.0 tracing-android
L
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/app.ap_ --extra-packages ${P#:}
rm $t/generated-sources/r/com/example/wandremote/R.java $t/generated-sources/r/androidx/lifecycle/runtime/R.java
