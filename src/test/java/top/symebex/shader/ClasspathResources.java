/*
 * Serves the mod's test assets as a resource manager, from the class path folder that holds
 * assets/symebex. The root is that folder's parent, so a location maps to root, then namespace,
 * then path. getResource resolves one file, and listResources walks every file under the root,
 * keeping those inside the requested folder that pass the filter. Each resource has no pack and
 * opens a new file stream whenever it is read. Resource stacks hold zero or one entry, while stack
 * listing and pack listing return nothing.
 */
package top.symebex.shader;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

// The mod's own assets as the client's resource manager sees them: read from the class path.
public final class ClasspathResources implements ResourceManager {
    private final Path root;

    /**
     * Path.of on the resource URI needs the assets to sit in a directory on disk, not inside a
     * jar.
     */
    public ClasspathResources() {
        try {
            URL url = getClass().getResource("/assets/symebex");
            root = Path.of(url.toURI()).getParent();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Resource resource(Path file) {
        // The stream supplier opens the file again on each read, so a resource can be read more
        // than once.
        return new Resource(null, () -> Files.newInputStream(file));
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation id) {
        // For example, symebex:a/b.json resolves to root/symebex/a/b.json, and a missing file
        // gives an empty result.
        Path file = root.resolve(id.getNamespace()).resolve(id.getPath());
        return Files.isRegularFile(file) ? Optional.of(resource(file)) : Optional.empty();
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        // A TreeMap returns the matches sorted by resource location.
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(Files::isRegularFile).forEach(file -> {
                Path relative = root.relativize(file);
                // The first folder under the root becomes the namespace and the rest the path.
                // Backslashes become slashes so paths match on any file system.
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(relative.getName(0).toString(),
                        relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/'));
                // The added slash means a request for "shaders" matches "shaders/x.json" but not
                // "shadersx/y.json".
                if (id.getPath().startsWith(path + "/") && filter.test(id)) found.put(id, resource(file));
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    @Override
    public Set<String> getNamespaces() {
        return Set.of("symebex");
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation id) {
        // An empty result gives an empty list, otherwise a list of one.
        return getResource(id).stream().toList();
    }

    @Override
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        return Collections.emptyMap();
    }

    @Override
    public Stream<PackResources> listPacks() {
        return Stream.of();
    }
}
