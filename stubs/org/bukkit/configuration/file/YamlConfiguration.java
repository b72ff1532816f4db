// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.bukkit.Bukkit;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;

/** Config YAML che passa a SnakeYAML, commenti compresi. */
public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        LoaderOptions lo = new LoaderOptions();
        lo.setProcessComments(true);
        DumperOptions d = new DumperOptions();
        d.setProcessComments(true);
        d.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        d.setIndent(2);
        d.setWidth(4096);
        return new Yaml(new org.yaml.snakeyaml.constructor.SafeConstructor(lo), new org.yaml.snakeyaml.representer.Representer(d), d, lo);
    }

    public static YamlConfiguration loadConfiguration(File f) {
        YamlConfiguration c = new YamlConfiguration();
        if (!f.isFile()) return c;
        try {
            c.loadFromString(Files.readString(f.toPath(), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            // Errors are logged only when a server is set, while Bukkit always logs them.
            if (Bukkit.getServer() != null) Bukkit.getLogger().severe("Cannot load " + f + ": " + e);
        }
        return c;
    }
    public static YamlConfiguration loadConfiguration(Reader r) {
        YamlConfiguration c = new YamlConfiguration();
        try {
            StringWriter w = new StringWriter();
            r.transferTo(w);
            c.loadFromString(w.toString());
        } catch (IOException | RuntimeException e) {
            if (Bukkit.getServer() != null) Bukkit.getLogger().severe("Cannot load configuration: " + e);
        }
        return c;
    }
    public void load(File f) throws IOException { loadFromString(Files.readString(f.toPath(), StandardCharsets.UTF_8)); }

    /**
     * Bad YAML throws SnakeYAML's runtime exception here, where Bukkit wraps it in
     * InvalidConfigurationException. A top level that is not a map leaves the config empty here,
     * instead of failing as in Bukkit.
     */
    public void loadFromString(String text) {
        map.clear();
        comments.clear();
        Object values = yaml().load(text);
        if (values instanceof Map<?, ?> m) m.forEach((k, v) -> set(String.valueOf(k), v));
        Node root = yaml().compose(new StringReader(text));
        if (root instanceof MappingNode mn) readComments(mn, "");
    }
    private void readComments(MappingNode node, String prefix) {
        for (NodeTuple t : node.getValue()) {
            if (!(t.getKeyNode() instanceof ScalarNode k)) continue;
            String path = prefix + k.getValue();
            List<String> lines = new ArrayList<>();
            for (CommentLine c : Optional.ofNullable(k.getBlockComments()).orElse(List.of())) {
                if (c.getCommentType() == CommentType.BLANK_LINE) lines.add(null);
                else lines.add(c.getValue().startsWith(" ") ? c.getValue().substring(1) : c.getValue());
            }
            // Only the block comments above keys are read here, while Bukkit also keeps inline
            // comments.
            setComments(path, lines);
            if (t.getValueNode() instanceof MappingNode sub) readComments(sub, path + ".");
        }
    }

    @Override public String saveToString() {
        Yaml y = yaml();
        Node root = y.represent(toMap());
        if (root instanceof MappingNode mn) writeComments(mn, "");
        StringWriter out = new StringWriter();
        if (!map.isEmpty()) y.serialize(root, out);
        return out.toString();
    }
    private void writeComments(MappingNode node, String prefix) {
        for (NodeTuple t : node.getValue()) {
            if (!(t.getKeyNode() instanceof ScalarNode k)) continue;
            String path = prefix + k.getValue();
            List<CommentLine> lines = new ArrayList<>();
            for (String c : getComments(path)) {
                lines.add(c == null ? new CommentLine(null, null, "", CommentType.BLANK_LINE)
                        : new CommentLine(null, null, " " + c, CommentType.BLOCK));
            }
            if (!lines.isEmpty()) k.setBlockComments(lines);
            if (t.getValueNode() instanceof MappingNode sub) writeComments(sub, path + ".");
        }
    }
}
