#!/usr/bin/env python3
"""Lays out an Eclipse workbench from the jars Maven copied: plugins/BSN_VERSION.jar, plain jars
wrapped into bundles, and configuration/config.ini listing every bundle.

usage: assemble.py DEPS_DIR ECLIPSE_DIR
"""
import os, re, shutil, sys, zipfile

# Plain jars the platform or the tests need, and the bundle names they are wrapped under.
WRAPPED = {
    "batik-css": "org.apache.batik.css",
    "batik-util": "org.apache.batik.util",
    "batik-i18n": "org.apache.batik.i18n",
    "batik-constants": "org.apache.batik.constants",
    "xmlgraphics-commons": "org.apache.xmlgraphics",
    "xml-apis-ext": "org.w3c.css.sac",
    "commons-logging": "org.apache.commons.logging",
    "commons-jxpath": "org.apache.commons.jxpath",
    "junit": "org.junit",
    "hamcrest-core": "org.hamcrest.core",
}
PACKAGE_VERSIONS = {"org.w3c.css.sac": "1.3.1"}
STARTS = {"org.eclipse.equinox.common": "@2:start", "org.apache.felix.scr": "@2:start",
          "org.eclipse.equinox.event": "@2:start", "org.eclipse.core.runtime": "@start"}


def manifest(jar):
    try:
        text = jar.read("META-INF/MANIFEST.MF").decode("utf-8", "replace")
    except KeyError:
        return {}
    headers, key = {}, None
    for line in text.replace("\r\n", "\n").split("\n"):
        if line.startswith(" ") and key:
            headers[key] += line[1:]
        elif ":" in line:
            key, value = line.split(":", 1)
            headers[key] = value.strip()
    return headers


def osgi_version(version):
    parts = re.match(r"(\d+)(?:\.(\d+))?(?:\.(\d+))?", version)
    return ".".join(p or "0" for p in parts.groups())


def wrap(path, target_dir, name, version):
    """Copies the jar with a manifest exporting every package it holds."""
    with zipfile.ZipFile(path) as jar:
        packages = sorted({os.path.dirname(n).replace("/", ".") for n in jar.namelist()
                           if n.endswith(".class") and "/" in n and not n.startswith("META-INF")})
        exports = ",\n ".join('%s;version="%s"' % (p, PACKAGE_VERSIONS.get(name, version)) for p in packages)
        head = ("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: %s\n"
                "Bundle-Version: %s\nExport-Package: %s\nDynamicImport-Package: *\n\n") % (name, version, exports)
        out_path = os.path.join(target_dir, "%s_%s.jar" % (name, version))
        with zipfile.ZipFile(out_path, "w", zipfile.ZIP_DEFLATED) as out:
            out.writestr("META-INF/MANIFEST.MF", head)
            for entry in jar.infolist():
                n = entry.filename
                if n == "META-INF/MANIFEST.MF" or re.match(r"META-INF/[^/]+\.(SF|RSA|DSA|EC)$", n):
                    continue
                out.writestr(entry, jar.read(n))
    return name, out_path


def main(deps, eclipse):
    plugins = os.path.join(eclipse, "plugins")
    shutil.rmtree(eclipse, ignore_errors=True)
    os.makedirs(plugins)
    os.makedirs(os.path.join(eclipse, "configuration"))
    bundles = []
    for file in sorted(os.listdir(deps)):
        path = os.path.join(deps, file)
        artifact, version = re.match(r"^(.+?)-(\d.*)\.jar$", file).groups()
        with zipfile.ZipFile(path) as jar:
            headers = manifest(jar)
        bsn = headers.get("Bundle-SymbolicName", "").split(";")[0].strip()
        if artifact in WRAPPED:
            bundles.append(wrap(path, plugins, WRAPPED[artifact], osgi_version(version)))
        elif bsn:
            out_path = os.path.join(plugins, "%s_%s.jar" % (bsn, headers.get("Bundle-Version", "0.0.0")))
            shutil.copy(path, out_path)
            bundles.append((bsn, out_path))
        else:
            print("assemble.py: left out %s (no bundle)" % file)
    entries, framework = [], None
    for bsn, path in bundles:
        if bsn == "org.eclipse.osgi":
            framework = path
        elif bsn != "org.eclipse.equinox.launcher":
            entries.append("reference:file:%s%s" % (os.path.abspath(path), STARTS.get(bsn, "")))
    with open(os.path.join(eclipse, "configuration", "config.ini"), "w") as config:
        config.write("osgi.bundles=%s\n" % ",\\\n  ".join(entries))
        config.write("osgi.bundles.defaultStartLevel=4\n")
        config.write("osgi.framework=file:%s\n" % os.path.abspath(framework))
        config.write("osgi.install.area=file:%s\n" % os.path.abspath(eclipse))
        config.write("eclipse.application=org.eclipse.ui.ide.workbench\n")
        config.write("osgi.instance.area.default=@user.home/sipp-workspace\n")
    print("assemble.py: %d bundles in %s" % (len(bundles), plugins))


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2])
