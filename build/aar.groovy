// Puts each AAR's classes.jar on the class path and links the app's and the AARs' resources with
// Debian's aapt: R for every library package, and the resource file that Robolectric loads.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def unpacked = new File(target, 'aar')
def resDirs = []
def packages = [] as LinkedHashSet
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
project.artifacts.findAll { it.type == 'aar' }.each { artifact ->
    def dir = new File(unpacked, "${artifact.groupId}-${artifact.artifactId}")
    if (!dir.exists()) {
        def zip = new ZipFile(artifact.file)
        zip.entries().each { entry ->
            // aapt 1 knows framework API 29: the AARs' v31 and newer resources are left out.
            def version = (entry.name =~ /^res\/[^\/]*-v(\d+)\//)
            if (entry.directory || (version.find() && version.group(1).toInteger() >= 31)) return
            def out = new File(dir, entry.name)
            out.parentFile.mkdirs()
            out.bytes = zip.getInputStream(entry).bytes
        }
        zip.close()
        new File(dir, 'res').tap { it.mkdirs() }.eachFileRecurse { file ->
            if (!file.name.endsWith('.xml') || !file.parentFile.name.startsWith('values')) return
            file.text = file.text.replaceAll(/<id name=/, '<item type="id" name=').replaceAll(/<\/id>/, '</item>')
                .replace('<attr name="android:lStar"/>', '<attr format="float" name="android_lStar"/>')
        }
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) classes = new File(unpacked, 'empty.jar').tap { if (!exists()) new java.util.jar.JarOutputStream(new FileOutputStream(it)).close() }
    artifact.file = classes
    artifact.artifactHandler = jarHandler
    if (new File(dir, 'res').list()) resDirs << new File(dir, 'res')
    def manifest = new File(dir, 'AndroidManifest.xml')
    def declared = manifest.exists() ? (manifest.text =~ /package="([^"]+)"/) : null
    if (declared?.find()) packages << declared.group(1)
}
def generated = new File(target, 'generated-sources/aapt')
generated.mkdirs()
// aapt's framework (API 29) lacks android:dataExtractionRules (API 31): its copy of the manifest leaves it out.
def manifestCopy = new File(target, 'AndroidManifest.xml')
manifestCopy.text = new File(project.basedir, 'src/main/AndroidManifest.xml').text.replaceAll(/\s*android:dataExtractionRules="[^"]*"/, '')
def command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifestCopy.path,
               '-I', '/usr/share/android-framework-res/framework-res.apk',
               '-S', new File(project.basedir, 'src/main/res').path]
resDirs.each { command += ['-S', it.path] }
command += ['--extra-packages', packages.findAll { it }.join(':'), '-J', generated.path,
            '-F', new File(target, 'resources.ap_').path]
def process = command.execute()
def output = new StringBuffer()
process.consumeProcessOutput(output, output)
if (process.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$output")
// src/main/java holds the app's own R.java with its fixed ids.
new File(generated, 'cc/rentanex/chaiphoto/R.java').delete()
project.addCompileSourceRoot(generated.path)
project.addTestCompileSourceRoot(new File(project.basedir, 'stubs').path)
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_resource_apk=${new File(target, 'resources.ap_').path}\n"
