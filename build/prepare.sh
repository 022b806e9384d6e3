#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project's root.
# 1. Unpacks the AARs that maven-dependency-plugin copied to target/aar: the classes of the app's
#    libraries go to target/classes, those of the test-only ones to target/aar/test-classes.
# 2. Links the app's resources with theirs through aapt: R sources and target/resources.ap_.
# 3. Makes, when missing, what points the app's own https URLs at the stand-in service (stubs/):
#    a hosts file and a self-signed certificate for every host name that the code names.
set -euo pipefail
t=target
rm -rf "$t/aar/x" "$t/aar/test-classes" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/aar/test-classes" "$t/generated-sources/r"

res=() packages=()
for kind in main test; do
  for aar in "$t/aar/$kind"/*.aar; do
    d="$t/aar/x/$(basename "$aar" .aar)"
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    out="$t/classes"
    [ "$kind" = test ] && out="$t/aar/test-classes"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'
    done
    [ "$kind" = main ] || continue
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -J "$t/generated-sources/r" -F "$t/resources.ap_"

s="$t/stub"
hosts="vote-main vote-east vote-south vote-a voting-east assembly-south portal-b region-a vote.region-a
  meeting.region-b www.app-host www.ballot-service www.vote-service"
mkdir -p "$s"
{
  echo "127.0.0.1 localhost $(uname -n)"
  for h in $hosts; do echo "127.0.0.1 $h.example"; done
} > "$s/hosts"
if [ ! -f "$s/truststore.p12" ]; then
  san=$(for h in $hosts; do printf 'dns:%s.example,' "$h"; done)
  rm -f "$s/keystore.p12" "$s/stub.crt"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "SAN=${san%,}" -keystore "$s/keystore.p12" -storetype PKCS12 -storepass changeit
  keytool -exportcert -alias stub -keystore "$s/keystore.p12" -storepass changeit -file "$s/stub.crt"
  keytool -importcert -noprompt -alias stub -file "$s/stub.crt" -keystore "$s/truststore.p12" \
    -storetype PKCS12 -storepass changeit
fi
