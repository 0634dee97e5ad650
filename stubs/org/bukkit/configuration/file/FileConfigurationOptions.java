// Stand-in for the Bukkit API (see README).
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
    String header;
    /**
     * Starts false; Bukkit's copyHeader defaults to true.
     */
    boolean copyHeader;
    boolean copyDefaults;

    public FileConfigurationOptions header(String value) {
        header = value;
        return this;
    }

    public FileConfigurationOptions copyHeader(boolean value) {
        copyHeader = value;
        return this;
    }

    public FileConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
