#!/bin/bash
# ./run.sh test  : builds the war and runs every test (starts MariaDB, WildFly is started by the tests).
# ./run.sh start : builds the war and starts MariaDB, then WildFly with the war on 127.0.0.1:8080.
set -e
cd "$(dirname "$0")"
WILDFLY=target/wildfly-26.1.3.Final

start_mariadb() {
    if ! mysqladmin ping >/dev/null 2>&1; then
        service mariadb start >/dev/null
        STARTED_MARIADB=1
    fi
    mysql -u root <<'SQL'
CREATE DATABASE IF NOT EXISTS vdoc CHARACTER SET utf8mb4 COLLATE utf8mb4_bin;
CREATE USER IF NOT EXISTS 'vdoc'@'127.0.0.1' IDENTIFIED BY 'vdoc';
CREATE USER IF NOT EXISTS 'vdoc'@'localhost' IDENTIFIED BY 'vdoc';
GRANT ALL PRIVILEGES ON vdoc.* TO 'vdoc'@'127.0.0.1';
GRANT ALL PRIVILEGES ON vdoc.* TO 'vdoc'@'localhost';
SQL
}

stop_mariadb() {
    if [ -n "$STARTED_MARIADB" ]; then
        service mariadb stop >/dev/null || true
    fi
}

case "$1" in
    test)
        start_mariadb
        trap stop_mariadb EXIT
        # A fresh database for the tests.
        mysql -u root -e "DROP DATABASE vdoc; CREATE DATABASE vdoc CHARACTER SET utf8mb4 COLLATE utf8mb4_bin;"
        mvn -B clean verify
        ;;
    start)
        start_mariadb
        mvn -B -q package -DskipTests
        cp target/platform.war "$WILDFLY/standalone/deployments/"
        # The program's mails go to an SMTP server on 127.0.0.1:25: Debian's python3-aiosmtpd, when installed, prints them.
        if /usr/bin/python3 -c 'import aiosmtpd' 2>/dev/null; then
            /usr/bin/python3 -m aiosmtpd -n -l 127.0.0.1:25 &
        fi
        exec "$WILDFLY/bin/standalone.sh" -b 127.0.0.1
        ;;
    *)
        echo "usage: $0 test|start" >&2
        exit 2
        ;;
esac
