#!/bin/bash
# Configures the WildFly unpacked under target/ once: the MariaDB driver, the program's
# datasource and mail session, and the container's application users (the directory's logins).
set -e
home="${wildfly.home}"
[ -f "$home/.configured" ] && exit 0
cat > "${project.build.directory}/configure.cli" <<CLI
embed-server --server-config=standalone.xml --std-out=discard
module add --name=org.mariadb --resources=${project.build.directory}/mariadb-java-client.jar --dependencies=javax.api,javax.transaction.api
/subsystem=datasources/jdbc-driver=mariadb:add(driver-name=mariadb,driver-module-name=org.mariadb,driver-class-name=org.mariadb.jdbc.Driver)
data-source add --name=VDocDS --jndi-name=${datasource.jndi} --driver-name=mariadb --connection-url=${db.url} --user-name=${db.user} --password=${db.password} --jta=true --use-ccm=true
/subsystem=mail/mail-session=default:write-attribute(name=from,value=platform@localhost)
/socket-binding-group=standard-sockets/remote-destination-outbound-socket-binding=mail-smtp:write-attribute(name=host,value=127.0.0.1)
/socket-binding-group=standard-sockets/remote-destination-outbound-socket-binding=mail-smtp:write-attribute(name=port,value="\${smtp.port:25}")
stop-embedded-server
CLI
JAVA_OPTS="" "$home/bin/jboss-cli.sh" --file="${project.build.directory}/configure.cli"
while read -r user password roles; do
    "$home/bin/add-user.sh" -s -a -u "$user" -p "$password" -g "$roles"
done < "${basedir}/src/main/wildfly/users.txt"
touch "$home/.configured"
