set -e
cd target
mkdir -p gen classes/com/android/tools
for a in dependency/*.aar; do
    d=${a%.aar}
    unzip -qo $a -d $d
    unzip -qo $d/classes.jar -d classes
    P=$P$(sed -n 's/.* package="\([^"]*\).*/\1/p' $d/AndroidManifest.xml):
done
sed -i 's/<id /<item type="id" /' dependency/*/res/values/values.xml
aapt p -f -m -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res $(printf ' -S %s' dependency/*/res) \
    --auto-add-overlay --extra-packages $P -I /usr/share/android-framework-res/framework-res.apk -F r.apk
javac -d classes $(find gen -type f)
echo android_resource_apk=$PWD/r.apk > classes/com/android/tools/test_config.properties
