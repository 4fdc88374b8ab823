# Build step (run by Maven from the project's root): unpack each AAR (classes into target/classes,
# res and package for aapt), unpack the pull-to-refresh apklib, then make R and target/resources.ap_.
set -e
top=$(pwd)
mkdir -p target/classes target/generated-sources/r
cd target/aars
: > aapt-args; : > pkgs
for a in *.aar; do
	d=${a%.aar}; mkdir -p $d; (cd $d && jar xf ../$a)
	[ -f $d/classes.jar ] && (cd ../classes && jar xf ../aars/$d/classes.jar)
	[ -d $d/res ] && printf ' -S target/aars/%s/res' $d >> aapt-args
	printf ':%s' $(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml) >> pkgs
done
rm -rf ../classes/META-INF
# the apklib's two WebView classes use FloatMath, gone since API 23
cd ../ptr && jar xf ptr.apklib src res && rm -f src/com/handmark/pulltorefresh/library/PullToRefreshWebView.java \
	src/com/handmark/pulltorefresh/library/extras/PullToRefreshWebView2.java
cd "$top"
assets=; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
	-S src/main/res -S target/ptr/res $(cat target/aars/aapt-args) \
	--extra-packages com.handmark.pulltorefresh.library$(cat target/aars/pkgs) \
	-I /usr/share/android-framework-res/framework-res.apk $assets -F target/resources.ap_
# the manifest's permission constant is src/main/java's Manifest.java already
rm -f target/generated-sources/r/com/gc/app/jsk/Manifest.java
