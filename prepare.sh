#!/usr/bin/env bash
# Maven runs this at generate-sources. Gradle-made POMs of the Android libraries don't resolve
# here, so the whole tree is listed flat and fetched through one generated POM, each library
# without its own dependencies. Their classes are unpacked into target/classes; their resources,
# made readable for Debian's aapt (v1), are linked with the app's into R and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
LIBS="androidx.activity:activity:1.2.4@aar androidx.annotation:annotation:1.2.0
androidx.annotation:annotation-experimental:1.1.0@aar androidx.appcompat:appcompat:1.3.1@aar
androidx.appcompat:appcompat-resources:1.3.1@aar androidx.arch.core:core-common:2.1.0
androidx.arch.core:core-runtime:2.1.0@aar androidx.asynclayoutinflater:asynclayoutinflater:1.0.0@aar
androidx.browser:browser:1.3.0@aar androidx.cardview:cardview:1.0.0@aar androidx.collection:collection:1.1.0
androidx.concurrent:concurrent-futures:1.0.0 androidx.constraintlayout:constraintlayout:2.0.1@aar
androidx.constraintlayout:constraintlayout-solver:2.0.1 androidx.coordinatorlayout:coordinatorlayout:1.1.0@aar
androidx.core:core:1.6.0@aar androidx.cursoradapter:cursoradapter:1.0.0@aar androidx.customview:customview:1.0.0@aar
androidx.documentfile:documentfile:1.0.0@aar androidx.drawerlayout:drawerlayout:1.0.0@aar
androidx.dynamicanimation:dynamicanimation:1.0.0@aar androidx.exifinterface:exifinterface:1.3.2@aar
androidx.fragment:fragment:1.3.6@aar androidx.interpolator:interpolator:1.0.0@aar
androidx.legacy:legacy-support-core-ui:1.0.0@aar androidx.legacy:legacy-support-core-utils:1.0.0@aar
androidx.legacy:legacy-support-v4:1.0.0@aar androidx.lifecycle:lifecycle-common:2.3.1
androidx.lifecycle:lifecycle-livedata:2.1.0@aar androidx.lifecycle:lifecycle-livedata-core:2.3.1@aar
androidx.lifecycle:lifecycle-runtime:2.3.1@aar androidx.lifecycle:lifecycle-service:2.1.0@aar
androidx.lifecycle:lifecycle-viewmodel:2.3.1@aar androidx.lifecycle:lifecycle-viewmodel-savedstate:2.3.1@aar
androidx.loader:loader:1.0.0@aar androidx.localbroadcastmanager:localbroadcastmanager:1.0.0@aar
androidx.media:media:1.2.1@aar androidx.print:print:1.0.0@aar androidx.recyclerview:recyclerview:1.2.1@aar
androidx.room:room-common:2.2.5 androidx.room:room-runtime:2.2.5@aar androidx.savedstate:savedstate:1.1.0@aar
androidx.slidingpanelayout:slidingpanelayout:1.0.0@aar androidx.sqlite:sqlite:2.1.0@aar
androidx.sqlite:sqlite-framework:2.1.0@aar androidx.startup:startup-runtime:1.0.0@aar
androidx.swiperefreshlayout:swiperefreshlayout:1.0.0@aar androidx.tracing:tracing:1.0.0@aar
androidx.transition:transition:1.2.0@aar androidx.vectordrawable:vectordrawable:1.1.0@aar
androidx.vectordrawable:vectordrawable-animated:1.1.0@aar androidx.versionedparcelable:versionedparcelable:1.1.1@aar
androidx.viewpager:viewpager:1.0.0@aar androidx.viewpager2:viewpager2:1.0.0@aar androidx.work:work-runtime:2.7.1@aar
com.android.volley:volley:1.2.1@aar com.facebook.android:audience-network-sdk:5.8.0@aar
com.github.bumptech.glide:annotations:4.12.0 com.github.bumptech.glide:disklrucache:4.12.0
com.github.bumptech.glide:gifdecoder:4.12.0@aar com.github.bumptech.glide:glide:4.12.0@aar
com.google.android.datatransport:transport-api:3.0.0@aar com.google.android.datatransport:transport-backend-cct:3.0.0@aar
com.google.android.datatransport:transport-runtime:3.0.0@aar com.google.android.exoplayer:exoplayer-common:2.14.2@aar
com.google.android.exoplayer:exoplayer-core:2.14.2@aar com.google.android.exoplayer:exoplayer-extractor:2.14.2@aar
com.google.android.exoplayer:exoplayer-ui:2.14.2@aar com.google.android.gms:play-services-ads:19.0.1@aar
com.google.android.gms:play-services-ads-base:19.0.1@aar com.google.android.gms:play-services-ads-identifier:17.0.0@aar
com.google.android.gms:play-services-ads-lite:19.0.1@aar com.google.android.gms:play-services-base:17.6.0@aar
com.google.android.gms:play-services-basement:17.6.0@aar com.google.android.gms:play-services-cloud-messaging:16.0.0@aar
com.google.android.gms:play-services-gass:19.0.1@aar com.google.android.gms:play-services-measurement-base:17.1.0@aar
com.google.android.gms:play-services-measurement-sdk-api:17.1.0@aar com.google.android.gms:play-services-stats:17.0.0@aar
com.google.android.gms:play-services-tasks:17.2.1@aar com.google.android.material:material:1.4.0@aar
com.google.firebase:firebase-annotations:16.0.0 com.google.firebase:firebase-common:20.0.0@aar
com.google.firebase:firebase-components:17.0.0@aar com.google.firebase:firebase-datatransport:18.0.0@aar
com.google.firebase:firebase-encoders:17.0.0 com.google.firebase:firebase-encoders-json:18.0.0@aar
com.google.firebase:firebase-iid-interop:17.1.0@aar com.google.firebase:firebase-installations:17.0.0@aar
com.google.firebase:firebase-installations-interop:17.0.0@aar com.google.firebase:firebase-measurement-connector:19.0.0@aar
com.google.firebase:firebase-messaging:22.0.0@aar com.google.guava:failureaccess:1.0.1 com.google.guava:guava:27.1-android
com.google.guava:listenablefuture:9999.0-empty-to-avoid-conflict-with-guava com.onesignal:OneSignal:4.8.12@aar
javax.inject:javax.inject:1 org.jetbrains:annotations:13.0 org.jetbrains.kotlin:kotlin-stdlib:1.5.32
org.jetbrains.kotlin:kotlin-stdlib-common:1.5.32 org.jetbrains.kotlin:kotlin-stdlib-jdk7:1.5.32
androidx.test:monitor:1.8.0@aar"

if [ ! -f "$T/libs/unpacked" ]; then
  mkdir -p "$T/libs" "$T/classes"
  {
    echo '<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>libs</artifactId><version>1</version><dependencies>'
    for lib in $LIBS; do
      IFS=: read -r group artifact version <<< "${lib%@aar}"
      type=jar; [ "$lib" = "${lib%@aar}" ] || type=aar
      echo "<dependency><groupId>$group</groupId><artifactId>$artifact</artifactId><version>$version</version><type>$type</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
    echo '</dependencies></project>'
  } > "$T/libs/pom.xml"
  mvn -q -B -f "$T/libs/pom.xml" dependency:copy-dependencies -DoutputDirectory="$T/libs"
  for file in "$T"/libs/*.jar; do unzip -qo "$file" -d "$T/classes"; done
  for file in "$T"/libs/*.aar; do
    dir="$T/aar/$(basename "$file" .aar)"
    mkdir -p "$dir" && unzip -qo "$file" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ ! -f "$jar" ] || unzip -qo "$jar" -d "$T/classes"
    done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  done
  rm -rf "$T/classes/META-INF"
  touch "$T/libs/unpacked"
fi

# The stand-in server's key pair and the trust store that the tests' JVM reads.
if [ ! -f "$T/trust.p12" ]; then
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext san=ip:127.0.0.1,dns:localhost -keystore "$T/server.p12" -storetype PKCS12 -storepass changeit
  keytool -exportcert -alias server -keystore "$T/server.p12" -storepass changeit -file "$T/server.cer"
  keytool -importcert -noprompt -alias server -file "$T/server.cer" -keystore "$T/trust.p12" \
    -storetype PKCS12 -storepass changeit
fi

resources=() packages=()
for dir in "$T"/aar/*; do
  [ -d "$dir/res" ] && resources+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${resources[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"
