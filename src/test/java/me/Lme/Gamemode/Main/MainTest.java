/*
 * Runs the GamemodeDisabler plugin inside StandInServer and checks it from a player's side. Each
 * test starts with the config file deleted and the plugin freshly enabled, which saves its
 * defaults and joins alex in survival in world. Tests append YAML lines, reload through a command,
 * then change modes or teleport, comparing the resulting mode, world, chat messages and the log
 * lines a filter catches.
 */
package me.Lme.Gamemode.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.GameMode;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;
import standin.StandInServer.StandInPlayer;

class MainTest {
    static final List<String> LOG = new ArrayList<>();
    /**
     * LogManager holds loggers only weakly, so this static reference keeps the filtered logger
     * alive; without it the plugin could get a fresh logger of the same name with no filter.
     */
    static final Logger LOGGER = Logger.getLogger("GamemodeDisabler");
    static {
        // ArrayList.add always returns true, so the filter records each message yet still lets it
        // through.
        LOGGER.setFilter(record -> LOG.add(record.getMessage()));
    }

    static final String[] MODES = {"Spectator", "Creative", "Survival", "Adventure"};
    /**
     * Appended as lines, these turn on teleport blocking for all four modes.
     */
    static final String[] TELEPORT_BLOCK = {"TeleportBlockSpectator: true", "TeleportBlockCreative: true",
        "TeleportBlockSurvival: true", "TeleportBlockAdventure: true"};
    final File configFile = new File("plugins/GamemodeDisabler/config.yml");
    final String noPerm = "\u00a74You don't have permission to change to this game mode!";
    final String noTpPerm = "\u00a74You do not have permission to teleport while on this game mode! Change gamemodes then try again!";
    StandInServer server;
    StandInPlayer alex;

    @BeforeEach
    void enableWithoutConfig() throws Exception {
        // Removing the file makes every test start from the plugin's defaults; a missing file
        // loads as empty.
        configFile.delete();
        enable();
    }

    void enable() throws Exception {
        // Cleared before loading so only this enable's log lines are compared.
        LOG.clear();
        server = new StandInServer();
        server.load();
        alex = server.join("alex");
    }

    void edit(String... lines) throws IOException {
        // APPEND needs the file to exist, which the save on enable provides. An appended key
        // already in the file becomes a duplicate, and SnakeYAML with default options keeps the
        // later value.
        Files.write(configFile.toPath(), Arrays.asList(lines), StandardOpenOption.APPEND);
    }

    void reload(String... lines) throws IOException {
        edit(lines);
        // Sent as the console, whose hasPermission is always true, so the reload itself is never
        // refused.
        server.dispatchCommand(server, "gmreload");
    }

    String configText() throws IOException {
        return new String(Files.readAllBytes(configFile.toPath()), "UTF-8");
    }

    @Test
    void enableLogsAndSavesEveryDefaultUnderTheHeader() throws Exception {
        assertEquals(Arrays.asList("Enabled GamemodeDisabler v1.0"), LOG);
        String text = configText();
        assertTrue(text.startsWith("# If use per world is enabled, only worlds in the list will have game modes blocked.\n"));
        for (String mode : MODES) {
            assertTrue(text.contains("UsePerWorld" + mode + ": false\n" + mode + "Worlds:\n- world\n- world_nether\n- world_the_end\n"));
            assertTrue(text.contains("TeleportBlock" + mode + ": false\n"));
        }
        for (String key : new String[] {"NoPermMsg", "ReloadedMsg", "NoPermReloadMsg", "NoTpPermMsg"}) {
            assertTrue(text.contains("\n" + key + ": '&"));
        }
    }

    @Test
    void enableKeepsExistingValuesAndAddsMissingKeys() throws Exception {
        Files.write(configFile.toPath(), Arrays.asList("NoPermMsg: '&cNo'"));
        enable();
        assertTrue(configText().contains("NoPermMsg: '&cNo'\n"));
        assertTrue(configText().contains("\nReloadedMsg: "));
    }

    @Test
    void disableLogs() {
        server.disable();
        assertEquals(Arrays.asList("Enabled GamemodeDisabler v1.0", "Disabled GamemodeDisabler v1.0"), LOG);
    }

    @Test
    void reloadTakesEditsOnlyWithPermissionByNameOrAlias() throws Exception {
        edit("ReloadedMsg: '&bDone Tom&Jerry'", "NoPermMsg: '&cNo'");
        server.dispatchCommand(alex, "gmreload");
        alex.setGameMode(GameMode.CREATIVE);
        alex.permissions.add("gamemode.reload");
        server.dispatchCommand(alex, "gamemodereload");
        alex.setGameMode(GameMode.CREATIVE);
        assertEquals(Arrays.asList("\u00a74You do not have permission to use this command!", noPerm,
                "\u00a7bDone Tom&Jerry", "\u00a7cNo"), alex.messages);
    }

    @Test
    void changesToEveryModeAreBlocked() {
        // values() includes SURVIVAL; the event fires even for the unchanged mode, so it is
        // blocked too and four messages arrive.
        for (GameMode mode : GameMode.values()) {
            alex.setGameMode(mode);
            assertEquals(GameMode.SURVIVAL, alex.getGameMode());
        }
        assertEquals(Arrays.asList(noPerm, noPerm, noPerm, noPerm), alex.messages);
    }

    @Test
    void bypassPermissionsLetChangesThrough() {
        for (GameMode mode : GameMode.values()) {
            // For CREATIVE the two permissions tried are creative.bypass and gamemode.bypassall,
            // each on a fresh player named after it.
            for (String permission : new String[] {mode.name().toLowerCase() + ".bypass", "gamemode.bypassall"}) {
                StandInPlayer player = server.join(permission);
                player.permissions.add(permission);
                player.setGameMode(mode);
                assertEquals(mode, player.getGameMode());
                assertEquals(0, player.messages.size());
            }
        }
    }

    @Test
    void perWorldBlocksChangesOnlyInListedWorlds() throws Exception {
        for (String mode : MODES) {
            // no_such_world matches no world, so only world_nether is listed; alex stays in world
            // and changes freely, while bob, moved there first, is refused every mode.
            edit("UsePerWorld" + mode + ": true", mode + "Worlds: [no_such_world, world_nether]");
        }
        reload();
        StandInPlayer bob = server.join("bob");
        bob.teleport(server.getWorld("world_nether"));
        for (GameMode mode : GameMode.values()) {
            alex.setGameMode(mode);
            bob.setGameMode(mode);
            assertEquals(mode + " " + GameMode.SURVIVAL, alex.getGameMode() + " " + bob.getGameMode());
        }
        assertEquals(Arrays.asList(noPerm, noPerm, noPerm, noPerm), bob.messages);
    }

    @Test
    void teleportsAreBlockedInEveryModeWhenSet() throws Exception {
        reload(TELEPORT_BLOCK);
        alex.permissions.add("gamemode.bypassall");
        for (GameMode mode : GameMode.values()) {
            alex.setGameMode(mode);
            alex.teleport(server.getWorld("world_nether"));
            assertEquals("world", alex.getWorld().getName());
        }
        assertEquals(Arrays.asList(noTpPerm, noTpPerm, noTpPerm, noTpPerm), alex.messages);
    }

    @Test
    void teleportBypassPermissionsAndOpLetTeleportsThrough() throws Exception {
        reload(TELEPORT_BLOCK);
        for (GameMode mode : GameMode.values()) {
            for (String permission : new String[] {mode.name().toLowerCase() + ".tpbypass", "gamemode.tpbypassall", "op"}) {
                StandInPlayer player = server.join(mode + permission);
                // Only the op entry makes an op; StandInPlayer.hasPermission then grants it
                // everything.
                player.op = permission.equals("op");
                player.permissions.addAll(Arrays.asList(permission, "gamemode.bypassall"));
                player.setGameMode(mode);
                player.teleport(server.getWorld("world_the_end"));
                assertEquals("world_the_end", player.getWorld().getName());
            }
        }
    }

    @Test
    void perWorldBlocksTeleportsOnlyFromListedWorlds() throws Exception {
        // Trace per player: the first teleport leaves world, which is not listed, and succeeds;
        // the second leaves world_nether and is refused with one message, so the player stays
        // there.
        edit(TELEPORT_BLOCK);
        for (String mode : MODES) {
            edit("UsePerWorld" + mode + ": true", mode + "Worlds: [no_such_world, world_nether]");
        }
        reload();
        for (GameMode mode : GameMode.values()) {
            StandInPlayer player = server.join(mode.name());
            player.permissions.add("gamemode.bypassall");
            player.setGameMode(mode);
            player.teleport(server.getWorld("world_nether"));
            player.teleport(server.getWorld("world"));
            assertEquals("world_nether", player.getWorld().getName());
            assertEquals(Arrays.asList(noTpPerm), player.messages);
        }
    }
}
