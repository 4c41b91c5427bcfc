// Stand-in for Forge's ForgeConfigSpec: boolean settings under dotted paths, read live from the TOML
// file (night-config) that the loader hands in; an absent or unreadable value reads as its default.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ForgeConfigSpec {
    private final List<BooleanValue> values;
    private final Map<String, String> comments;
    private volatile CommentedFileConfig config;

    private ForgeConfigSpec(List<BooleanValue> values, Map<String, String> comments) {
        this.values = values;
        this.comments = comments;
    }

    /** Takes the loaded file, and writes back every comment and each absent key with its default. */
    public void setConfig(CommentedFileConfig config) {
        comments.forEach(config::setComment);
        values.forEach(value -> {
            // Only absent keys get their default here, whereas Forge also replaces values of the
            // wrong type in the file when it corrects the config.
            if (!config.contains(value.path)) config.set(value.path, value.defaultValue);
        });
        config.save();
        this.config = config;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<BooleanValue> values = new ArrayList<>();
        private final Map<String, String> comments = new LinkedHashMap<>();
        private String comment;

        /** The comment of what is pushed or defined next. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            takeComment();
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            path.add(name);
            BooleanValue value = new BooleanValue(String.join(".", path), defaultValue);
            takeComment();
            path.remove(path.size() - 1);
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values), comments);
            values.forEach(value -> value.spec = spec);
            return spec;
        }

        private void takeComment() {
            if (comment != null) comments.put(String.join(".", path), " " + comment);
            comment = null;
        }
    }

    public static class BooleanValue {
        private final String path;
        private final boolean defaultValue;
        private ForgeConfigSpec spec;

        BooleanValue(String path, boolean defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public Boolean get() {
            CommentedFileConfig config = spec.config;
            // Before setConfig, or for a value that is not a Boolean, this stub returns the
            // default, unlike Forge, which throws when the config is not loaded yet.
            return config != null && config.get(path) instanceof Boolean value ? value : defaultValue;
        }
    }
}
