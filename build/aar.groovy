// Runs in the initialize phase through gmavenplus-plugin (goal execute, which resolves the
// test class path first). It
//  1. unpacks every resolved AAR into target/aar/<group>/<artifact>-<version>/,
//  2. swaps the AAR artifact's file for its classes.jar and gives it a 'jar' handler, so that
//     MavenProject.get{Compile,Test}ClasspathElements() (kotlin-maven-plugin, javac, surefire)
//     put it on the class path,
//  3. takes KMP root artifacts (Kotlin metadata jars, no classes) off the class path,
//  4. merges the app's res/ and every AAR's res/ into target/merged-res and runs Debian's aapt v1
//     on it: R.java for the app and for every AAR package (--extra-packages) into
//     target/generated-sources/r, and the resource apk target/resources.apk for Robolectric
//     (binary resources mode, the default),
//  5. writes com/android/tools/test_config.properties into target/test-classes.
// Settings (POM property, or -D on the command line): app.package, aapt.exe, framework.res,
// aapt.dropAttrs, aapt.maxApi, aapt.skipRes.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def props = project.properties
def prop = { String k -> session.userProperties.getProperty(k) ?: props.getProperty(k) }
File target = new File(project.build.directory)
File aarRoot = new File(target, 'aar')
File base = project.basedir

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.extension = 'jar'
jarHandler.language = 'java'
jarHandler.addedToClasspath = true

def unzip = { File zip, File dest ->
    dest.mkdirs()
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            File out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath)) return
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            zf.getInputStream(e).withCloseable { ins -> out.withOutputStream { os -> os << ins } }
        }
    }
}

// android: attrs that framework-res.apk of API 29 (aapt v1 of Android 10) does not know but
// AAR values use in base (unversioned) values: core's ColorStateListItem styleable names lStar.
def newerAndroidAttrs = (prop('aapt.dropAttrs') ?: 'lStar').split(',')*.trim() as Set

def libs = []      // [artifact, dir, package]
def extraJars = [] // libs/*.jar inside AARs
project.artifacts.each { a ->
    if (a.type != 'aar') return
    File dir = new File(aarRoot, "${a.groupId}/${a.artifactId}-${a.baseVersion}")
    File stamp = new File(dir, '.unpacked')
    if (!stamp.exists()) {
        dir.deleteDir()
        unzip(a.file, dir)
        stamp.text = a.file.path
    }
    File classes = new File(dir, 'classes.jar')
    if (classes.isFile()) {
        a.file = classes
        a.artifactHandler = jarHandler
    }
    File libsDir = new File(dir, 'libs')
    if (libsDir.isDirectory()) libsDir.eachFileMatch(~/.*\.jar/) { extraJars << it }
    String pkg = null
    File mf = new File(dir, 'AndroidManifest.xml')
    if (mf.isFile()) {
        def m = (mf.getText('UTF-8') =~ /(?s)<manifest[^>]*?\spackage="([^"]+)"/)
        if (m.find()) pkg = m.group(1)
    }
    libs << [a: a, dir: dir, pkg: pkg]
}
// KMP root artifacts (e.g. androidx.compose.ui:ui:jar) hold Kotlin metadata, no classes:
// keep them off the class path.
def offHandler = new DefaultArtifactHandler('kmp-metadata')
offHandler.addedToClasspath = false
project.artifacts.each { a ->
    if (a.type != 'jar' || a.file == null || !a.file.name.endsWith('.jar')) return
    new ZipFile(a.file).withCloseable { zf ->
        if (zf.getEntry('META-INF/kotlin-project-structure-metadata.json') != null &&
                !zf.entries().find { it.name.endsWith('.class') }) {
            a.artifactHandler = offHandler
        }
    }
}
if (extraJars) log.warn("AAR libs/*.jar not on the class path: ${extraJars}")

// ---- resources: aapt v1 ----
File manifest = new File(base, 'src/main/AndroidManifest.xml')
if (!manifest.isFile()) {
    // no manifest in the project (yet): a minimal one, so that aapt can make the library R classes
    manifest = new File(target, 'generated-manifest/AndroidManifest.xml')
    manifest.parentFile.mkdirs()
    manifest.text = '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="' +
            prop('app.package') + '"><application/></manifest>\n'
}
File appRes = new File(base, 'src/main/res')
File rDir = new File(target, 'generated-sources/r')
File apk = new File(target, 'resources.apk')
String aapt = prop('aapt.exe') ?: 'aapt'
String framework = prop('framework.res') ?: '/usr/share/android-framework-res/framework-res.apk'

// Merge the app's res/ and every AAR's res/ into target/merged-res (first definition wins, app
// first), as aapt v1 cannot take AAR res dirs as overlays: it rejects the same resource in two
// of them and the AARs' aapt2 syntax (<id name=.../>). Resources only the framework of API > 29
// knows make aapt v1 (framework-res.apk of Android 10) fail: qualifier dirs -v30 and up are left
// out (Robolectric then uses the base values), and android: attrs newer than 29 are dropped.
def skipRes = ((prop('aapt.skipRes') ?: '').split(',')*.trim().findAll { it }) as Set
int maxApi = (prop('aapt.maxApi') ?: '29') as int
File merged = new File(target, 'merged-res')
merged.deleteDir()
def dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance()
dbf.namespaceAware = true
def tf = javax.xml.transform.TransformerFactory.newInstance()
Map<String, LinkedHashMap<String, String>> values = [:]
def resRoots = []
if (appRes.isDirectory()) resRoots << appRes
libs.each { l ->
    File res = new File(l.dir, 'res')
    if (res.isDirectory() && res.listFiles() && !skipRes.contains(l.a.artifactId)) resRoots << res
}
def nodeXml = { org.w3c.dom.Node n ->
    def t = tf.newTransformer()
    t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, 'yes')
    def sw = new StringWriter()
    t.transform(new javax.xml.transform.dom.DOMSource(n), new javax.xml.transform.stream.StreamResult(sw))
    sw.toString()
}
resRoots.each { File res ->
    res.listFiles().findAll { it.isDirectory() }.sort { it.name }.each { File qd ->
        def m = (qd.name =~ /-v(\d+)$/)
        if (m.find() && (m.group(1) as int) > maxApi) return
        qd.listFiles().findAll { it.isFile() }.sort { it.name }.each { File f ->
            if (qd.name.startsWith('values')) {
                def doc = dbf.newDocumentBuilder().parse(f)
                def keep = values.computeIfAbsent(qd.name) { new LinkedHashMap<String, String>() }
                def kids = doc.documentElement.childNodes
                for (int i = 0; i < kids.length; i++) {
                    def n = kids.item(i)
                    if (n.nodeType != org.w3c.dom.Node.ELEMENT_NODE) continue
                    String tag = n.tagName
                    if (tag == 'id') { doc.renameNode(n, null, 'item'); n.setAttribute('type', 'id'); tag = 'item' }
                    String type = tag == 'item' ? (n.getAttribute('type') ?: 'item') : tag
                    String key = type + '/' + n.getAttribute('name')
                    if (keep.containsKey(key)) continue
                    String xml = nodeXml(n)
                    newerAndroidAttrs.each { a ->
                        xml = xml.replaceAll(/<attr name="android:${a}"\s*\/>/, '')
                        xml = xml.replaceAll(/\s+android:${a}="[^"]*"/, '')
                        xml = xml.replaceAll(/<item name="android:${a}">[^<]*<\/item>/, '')
                    }
                    keep[key] = xml
                }
            } else {
                File o = new File(merged, "${qd.name}/${f.name}")
                if (!o.exists()) { o.parentFile.mkdirs(); o.bytes = f.bytes }
            }
        }
    }
}
values.each { q, keep ->
    File o = new File(merged, "${q}/values.xml")
    o.parentFile.mkdirs()
    o.setText('<?xml version="1.0" encoding="utf-8"?>\n<resources xmlns:tools="http://schemas.android.com/tools" ' +
            'xmlns:xliff="urn:oasis:names:tc:xliff:document:1.2">\n' + keep.values().join('\n') + '\n</resources>\n', 'UTF-8')
}

def pkgs = libs.collect { it.pkg }.findAll { it && it != prop('app.package') }.unique()
rDir.mkdirs()
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '--no-version-vectors',
           '-M', manifest.path, '-I', framework, '-J', rDir.path, '-F', apk.path]
cmd += ['-S', merged.path]
if (pkgs) cmd += ['--extra-packages', pkgs.join(':')]
new File(target, 'aapt-cmd.txt').text = cmd.join(' \\\n  ') + '\n'
def proc = cmd.execute()
def sout = new StringBuilder(), serr = new StringBuilder()
proc.consumeProcessOutput(sout, serr)
int rc = proc.waitFor()
new File(target, 'aapt-out.txt').text = sout.toString() + serr.toString()
if (rc != 0) {
    throw new RuntimeException("aapt failed (rc=${rc}), see ${target}/aapt-out.txt and aapt-cmd.txt:\n" +
            serr.toString().readLines().take(40).join('\n'))
}
// the app keeps the R.java of its own sources, whose ids res/values/public.xml gives its resources
new File(rDir, prop('app.package').replace('.', '/') + '/R.java').delete()
project.addCompileSourceRoot(rDir.path)

// ---- Robolectric: com/android/tools/test_config.properties on the test class path ----
File cfg = new File(target, 'test-classes/com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${manifest.absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=${prop('app.package')}
"""
// the start (stubs/start) runs the app outside Maven, on this class path
new File(target, 'test.classpath').text = project.testClasspathElements.join(File.pathSeparator) + '\n'
log.info("AARs: ${libs.size()}, res dirs merged: ${resRoots.size()}, R packages: ${pkgs.size() + 1}")
