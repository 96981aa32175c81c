package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Stand-in for Bukkit's plug-in base class (no registry serves Bukkit): the members the add-on
 * calls. Its data folder is &lt;folder holding the plug-in&gt;/&lt;name&gt;, its config
 * config.yml there; standin.SkriptHost names it and calls onEnable and onDisable.
 */
public abstract class JavaPlugin {

    private String name = getClass().getSimpleName();
    private FileConfiguration config;

    /** Called by the host with the name from plugin.yml. */
    public void setName(String name) {
        this.name = name;
    }

    public File getDataFolder() {
        String path = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
        return new File(path.substring(0, path.lastIndexOf("/")).replaceAll("%20", " "), name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration(new File(getDataFolder(), "config.yml"));
        }
        return config;
    }

    public void saveConfig() {
        getConfig().save();
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
