#!/usr/bin/env bash
# Makes the server stand-in's self-signed certificate (target/standin/server.p12), for every host
# it stands in for, and a trust store holding it (target/standin/trust.p12) that the test JVM
# trusts through javax.net.ssl.trustStore. Called by pom.xml; skipped when already made.
set -euo pipefail
d=target/standin
[ -f "$d/trust.p12" ] && exit 0
mkdir -p "$d"
hosts="api.example emoji.example backend.example app-server.example m.emojiapp.example test.example
  api.sticker.example emoji.api.example emoji.app.example api.weixin.qq.com api.weibo.com uc.qbox.me
  upload.qiniup.com up.qiniup.com upload.qbox.me up.qbox.me uplog.qbox.me"
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
rm -f "$d/server.p12" "$d/server.cer"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
  -ext "SAN=${san%,}" -keystore "$d/server.p12" -storetype PKCS12 -storepass standin -keypass standin
keytool -exportcert -alias standin -keystore "$d/server.p12" -storepass standin -file "$d/server.cer"
keytool -importcert -noprompt -alias standin -file "$d/server.cer" -keystore "$d/trust.p12" \
  -storetype PKCS12 -storepass standin
