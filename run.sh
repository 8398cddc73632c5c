#!/usr/bin/env bash
# ./run.sh test: builds the plug-in and runs its tests in the Eclipse workbench, under Xvfb.
# ./run.sh ide [ARGS]: starts the Eclipse IDE with the plug-in built by the last test run.
set -euo pipefail
cd "$(dirname "$0")"
export JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)
maven=~/.m2/maven
if [ ! -x $maven/apache-maven-3.9.16/bin/mvn ]; then
	mkdir -p $maven
	(cd $maven && mvn -q dependency:copy -Dartifact=org.apache.maven:apache-maven:3.9.16:tar.gz:bin -DoutputDirectory=.)
	tar xzf $maven/apache-maven-3.9.16-bin.tar.gz -C $maven
fi
case "${1:-test}" in
test)
	xvfb-run -a $maven/apache-maven-3.9.16/bin/mvn -B clean verify ;;
ide)
	shift
	mkdir -p target/ide
	grep -v -e '^osgi.dev=' -e '^osgi.install.area=' com.st.stellar.component.model.ui.tests/target/work/configuration/config.ini \
		| sed 's#reference\\:file\\:[^,]*model\.ui\.tests[^,]*,\?##' > target/ide/config.ini
	exec "$JAVA_HOME/bin/java" -jar ~/.m2/repository/org/eclipse/platform/org.eclipse.equinox.launcher/1.8.0/org.eclipse.equinox.launcher-1.8.0.jar \
		-clean -configuration target/ide -data target/workspace -application org.eclipse.ui.ide.workbench "$@" ;;
esac
