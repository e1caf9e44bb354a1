// Does for the AndroidX dependencies what Gradle would: their POMs pin siblings with exact ranges that
// Maven's conflict resolution rejects, and their AARs need unpacking and aapt.
import org.apache.maven.RepositoryUtils
import org.apache.maven.artifact.handler.ArtifactHandler
import org.apache.maven.artifact.versioning.ComparableVersion as V
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.resolution.ArtifactRequest

def sys = session.container.lookup(RepositorySystem)
def reg = session.repositorySession.artifactTypeRegistry
// no graph transformer: every requested version stays in the graph, none is rejected
def rs = new DefaultRepositorySystemSession(session.repositorySession).setDependencyGraphTransformer(null)
def repos = project.remoteProjectRepositories
def tgt = new File(project.build.directory), base = project.basedir
def ga = { "$it.groupId:$it.artifactId".toString() }
def managed = project.dependencyManagement?.dependencies ?: []
def pin = (managed + project.dependencies).collectEntries { [ga(it), it.version] }
def roots = project.dependencies.collect { RepositoryUtils.toDependency(it, reg).setExclusions([]) }
def graph = sys.collectDependencies(rs, new CollectRequest(roots, managed.collect { RepositoryUtils.toDependency(it, reg) }, repos)).root

def vers = [:].withDefault { [] as Set }, scopes = [:], seen = [] as Set, rank = ['compile', 'provided', 'test']
def walk
walk = { n, s ->
    def k = ga(n.artifact)
    vers[k] << n.artifact.version
    if (!scopes[k] || rank.indexOf(s) < rank.indexOf(scopes[k])) scopes[k] = s
    if (seen.add("$n.artifact $s")) n.children.each { walk(it, s) }
}
// runtime deps go on the compile class path too: kotlinc needs them ("Cannot access class 'TextUnit'")
graph.children.each { walk(it, it.dependency.scope == 'runtime' ? 'compile' : it.dependency.scope) }

// a pin (ours, also for a library's -android/-jvm twin) wins, else the highest version asked for
def pinned = { k -> pin[k] ?: pin[k - ~/-(android|jvm)$/] }
def ver = { k -> pinned(k) ?: vers[k].max { new V(it) } }
// each AndroidX group is aligned to its highest version where that exists, as Gradle's constraints do
def top = [:]
vers.keySet().each { k ->
    def g = k.split(':')[0], v = ver(k)
    if (g.startsWith('androidx.') && (!top[g] || new V(v) > new V(top[g]))) top[g] = v
}
def find = { g, a, v ->
    ['jar', 'aar'].findResult { e ->
        try { sys.resolveArtifact(rs, new ArtifactRequest(new DefaultArtifact(g, a, e, v), repos, null)).artifact } catch (ignored) { null }
    }
}
def unpack = { File f, File d ->
    def t = new File("${d}.tmp")
    t.deleteDir()
    new java.util.zip.ZipFile(f).withCloseable { z ->
        z.entries().findAll { !it.directory }.each { e ->
            def o = new File(t, e.name)
            o.parentFile.mkdirs()
            o.bytes = z.getInputStream(e).bytes
        }
    }
    // Debian's aapt knows neither <id name=""/> nor API 31's android:lStar
    def res = new File(t, 'res')
    if (res.exists()) res.eachFileRecurse {
        if (it.parentFile.name.startsWith('values') && it.name.endsWith('.xml'))
            it.text = it.text.replace('<id name=', '<item type="id" name=').replaceAll(/<attr name="android:lStar"\s*\/>/, '')
    }
    t.renameTo(d)
}

def jar = session.container.lookup(ArtifactHandler, 'jar')
def arts = [] as LinkedHashSet, resDirs = [], pkgs = [] as Set
scopes.each { k, s ->
    def (g, a) = k.split(':')
    def r = [pinned(k) ?: top[g], vers[k].max { new V(it) }].findResult { it ? find(g, a, it) : null }
    if (!r) throw new IllegalStateException("cannot resolve $k")
    def f = r.file
    if (r.extension == 'aar') {
        def d = new File(tgt, "aars/$g.$a-$r.version")
        if (!d.exists()) unpack(f, d)
        f = new File(d, 'classes.jar')
        if (new File(d, 'res').exists()) resDirs << new File(d, 'res')
        pkgs << (new File(d, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
    def m = new org.apache.maven.artifact.DefaultArtifact(g, a, r.version, s, 'jar', null, jar)
    m.file = f
    arts << m
}
project.resolvedArtifacts = arts

// resources: the app's first so they win; --extra-packages writes the R classes the libraries read
def gen = new File(tgt, 'generated-sources/r'), apk = new File(tgt, 'app.apk'), man = new File(base, 'src/main/AndroidManifest.xml')
def aaptMan = new File(tgt, 'aapt/AndroidManifest.xml')
aaptMan.parentFile.mkdirs()
gen.mkdirs()
// framework-res.apk is API 29, which lacks android:dataExtractionRules (API 31)
aaptMan.text = man.text.replaceAll(/\s*android:dataExtractionRules="[^"]*"/, '')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', aaptMan,
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-F', apk, '-J', gen,
           '-S', new File(base, 'src/main/res')] + resDirs.collectMany { ['-S', it] } + ['--extra-packages', pkgs.join(':')]
def p = cmd*.toString().execute()
p.waitForProcessOutput(System.out, System.err)
if (p.exitValue()) throw new IllegalStateException('aapt failed')
new File(gen, 'com/example/R.java').delete() // src/main/java/com/example/R.java is the app's R
project.addCompileSourceRoot(gen.path)
['stubs', 'example'].each { project.addTestCompileSourceRoot(new File(base, it).path) }

// Robolectric's binary resource mode reads this from the test class path
def tc = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
tc.parentFile.mkdirs()
tc.text = "android_merged_manifest=$man\nandroid_resource_apk=$apk\nandroid_custom_package=com.example\n"
