#!/usr/bin/env bash
# Stand-in set-up, idempotent; run by .ci/run and by hand before a manual start (as root).
# Installs the Debian packages, maps the stand-in hosts (stubs/hosts) to 127.0.0.1, makes a local
# CA and one server certificate for those hosts in ~/.standin, and makes Chrome (NSS database)
# and the JDK in JAVA_HOME trust the CA. It starts MariaDB with the report tool's database elvitia (user and
# password elvitia) and the database almevan behind the stand-in database proxy. Chromium refuses to run as root without --no-sandbox:
# ~/.standin/chromedriver/chromedriver is Debian's driver beside a launcher that adds it (the
# driver starts the browser it finds in its own folder); root points webdriver.chrome.driver there.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)}

packages="xvfb chromium chromium-driver libnss3-tools openssl mariadb-server xdotool webp libavif-bin fonts-ipafont-gothic"
if ! dpkg -s $packages >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $packages >/dev/null
fi

hosts=$(grep -v '^#' "$here/hosts")
for host in $hosts; do
  grep -q "^127.0.0.1 $host\$" /etc/hosts || echo "127.0.0.1 $host" >> /etc/hosts
done

dir=$HOME/.standin
mkdir -p "$dir"
cd "$dir"
[ -f ca.key ] || openssl req -x509 -newkey rsa:2048 -nodes -keyout ca.key -out ca.pem -days 3650 \
  -subj "/CN=Stand-in CA" 2>/dev/null
if [ "$hosts" != "$(cat hosts 2>/dev/null)" ] || [ ca.pem -nt server.p12 ]; then
  printf 'subjectAltName=DNS:localhost,IP:127.0.0.1%s\n' "$(printf ',DNS:%s' $hosts)" > san.ext
  openssl req -newkey rsa:2048 -nodes -keyout server.key -out server.csr -subj "/CN=stand-in" 2>/dev/null
  openssl x509 -req -in server.csr -CA ca.pem -CAkey ca.key -CAcreateserial -out server.pem -days 800 \
    -extfile san.ext 2>/dev/null
  openssl pkcs12 -export -in server.pem -inkey server.key -certfile ca.pem -out server.p12 -passout pass:standin
  echo "$hosts" > hosts
fi

mkdir -p chromedriver
if ! cmp -s /usr/lib/chromium/chromedriver chromedriver/chromedriver; then
  cp /usr/lib/chromium/chromedriver chromedriver/chromedriver.new
  mv -f chromedriver/chromedriver.new chromedriver/chromedriver
fi
printf '#!/bin/sh\nexec /usr/lib/chromium/chromium --no-sandbox "$@"\n' > chromedriver/chromium
chmod +x chromedriver/chromium

nssdb=sql:$HOME/.pki/nssdb
mkdir -p "$HOME/.pki/nssdb"
[ -f "$HOME/.pki/nssdb/cert9.db" ] || certutil -N -d "$nssdb" --empty-password
certutil -D -d "$nssdb" -n standin-ca 2>/dev/null || true
certutil -A -d "$nssdb" -n standin-ca -t "C,," -i ca.pem

"$JAVA_HOME/bin/keytool" -delete -cacerts -storepass changeit -alias standin-ca >/dev/null 2>&1 || true
"$JAVA_HOME/bin/keytool" -importcert -noprompt -cacerts -storepass changeit -alias standin-ca -file ca.pem >/dev/null 2>&1

if ! mysqladmin ping >/dev/null 2>&1; then
  service mariadb start >/dev/null
fi
mysql -e "CREATE DATABASE IF NOT EXISTS elvitia CHARACTER SET utf8mb4;
  CREATE USER IF NOT EXISTS 'elvitia'@'localhost' IDENTIFIED BY 'elvitia';
  GRANT ALL ON elvitia.* TO 'elvitia'@'localhost';"
mysql elvitia < "$here/../src/main/resources/elvitia/schema.sql"
mysql -e "CREATE DATABASE IF NOT EXISTS almevan CHARACTER SET utf8mb4;
  CREATE USER IF NOT EXISTS 'almevan'@'localhost' IDENTIFIED BY 'almevan';
  GRANT ALL ON almevan.* TO 'almevan'@'localhost';"
mysql almevan < "$here/db/almevan.sql"
