// Stand-in for Minecraft's Minecraft: the headless client. It holds the client state the mods read, ticks like the
// real client (tasks, ClientTickEvent, screen, key bindings, sounds, music) and draws frames that draw nothing but
// post the render events. The host joins a server player with joinWorld(), the client mirrors it each tick.
package net.minecraft.client;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import com.mojang.blaze3d.platform.Window;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.ClientCommandHandler;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;
import net.neoforged.neoforge.client.gui.GuiLayerManager;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class Minecraft implements Executor {
    /**
     * Fixed false in this stub. The game sets it from the detected platform, so macOS-only
     * branches never run here.
     */
    public static final boolean ON_OSX = false;
    private static Minecraft instance;
    /** Stand-in: frames rendered so far. */
    private int frames;

    public File gameDirectory;
    private User user;
    public final Options options;
    public final Font font;
    public final Gui gui;
    public final GameRenderer gameRenderer;
    public final KeyboardHandler keyboardHandler;
    public final MouseHandler mouseHandler;
    private final Window window;
    private final SoundManager soundManager;
    private final TextureManager textureManager;
    private final ResourceManager resourceManager;
    private final SkinManager skinManager;
    private final ItemRenderer itemRenderer;
    private final EntityModelSet entityModels;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    /** The HUD layers in drawing order: the vanilla ones, then what RegisterGuiLayersEvent inserts. */
    private final GuiLayerManager guiLayers;
    private final RenderBuffers renderBuffers;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public Screen screen;
    @Nullable public MultiPlayerGameMode gameMode;
    @Nullable public HitResult hitResult;
    @Nullable private ServerData currentServer;
    @Nullable private SoundInstance music;
    private boolean pause, running = true;
    private int rightClickDelay, nextSongDelay = 100;
    private final java.util.Random random = new java.util.Random();

    public Minecraft(File gameDirectory, User user) {
        this.gameDirectory = gameDirectory;
        this.user = user;
        instance = this; // first: the parts below may ask for the instance
        options = new Options();
        window = new Window();
        font = new Font();
        resourceManager = new ReloadableResourceManager(PackType.CLIENT_RESOURCES);
        soundManager = new SoundManager();
        textureManager = new TextureManager();
        skinManager = new SkinManager();
        keyboardHandler = new KeyboardHandler(this);
        mouseHandler = new MouseHandler(this);
        gameRenderer = new GameRenderer();
        itemRenderer = new ItemRenderer();
        entityModels = new EntityModelSet();
        entityRenderDispatcher = new EntityRenderDispatcher(entityModels);
        blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
        gui = new Gui(this);
        guiLayers = new GuiLayerManager();
        renderBuffers = new RenderBuffers();
        for (var id : VanillaGuiLayers.ORDER)
            guiLayers.insert(guiLayers.size(), id, id.equals(VanillaGuiLayers.BOSS_OVERLAY) ? (g, dt) -> gui.getBossOverlay().render(g) : (g, dt) -> {});
    }

    /** The client; made on first use with the game folder of FMLPaths and an offline user "Player" unless the host made it. */
    public static Minecraft getInstance() {
        if (instance == null) {
            UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8));
            new Minecraft(FMLPaths.GAMEDIR.get().toFile(), new User("Player", id, "0", Optional.empty(), Optional.empty(), User.Type.LEGACY));
        }
        return instance;
    }

    public User getUser() { return user; }
    public Window getWindow() { return window; }
    public SoundManager getSoundManager() { return soundManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public SkinManager getSkinManager() { return skinManager; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
    public GuiLayerManager getGuiLayers() { return guiLayers; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    /**
     * Always DeltaTracker.ONE here, so every partial tick reads 1. The game returns its live frame
     * timer instead.
     */
    public DeltaTracker getTimer() { return DeltaTracker.ONE; }
    @Nullable public ClientPacketListener getConnection() { return player == null ? null : player.connection; }
    @Nullable public ServerData getCurrentServer() { return currentServer; }
    public void setCurrentServer(@Nullable ServerData data) { currentServer = data; }
    /** Single player: a pause screen pauses the game (the host should then not tick the server either). */
    public boolean isPaused() { return pause; }
    public boolean isRunning() { return running; }
    public void stop() { running = false; }

    /**
     * Only the entity's own glow counts here. The game also outlines players while the local
     * player is a spectator holding the spectator-outlines key.
     */
    public boolean shouldEntityAppearGlowing(Entity entity) { return entity.isCurrentlyGlowing(); }

    /** Runs the task at the start of the next client tick. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    // ---- screens

    /** Like the real one: null means the title screen when out of a world; ScreenEvent.Opening may replace or cancel. */
    public void setScreen(@Nullable Screen newScreen) {
        // Unlike the game, a null screen while in a world never opens the death screen or respawns
        // a dead player.
        if (newScreen == null && level == null) newScreen = new TitleScreen();
        Screen old = screen;
        if (newScreen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(old, newScreen);
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
            newScreen = event.getNewScreen();
        }
        if (old != null && newScreen != old) old.removed();
        screen = newScreen;
        if (newScreen != null) {
            KeyMapping.releaseAll();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
        // In this stub, pause is recomputed only when a screen is set and depends on the screen
        // alone. The game updates it every tick and also requires a single-player server that is
        // not published.
        pause = screen != null && screen.isPauseScreen();
    }

    // ---- joining and leaving a world

    /**
     * Stand-in for joining the integrated server: makes the connection, client level and LocalPlayer for a server
     * player (before or right after the server places it); LoggingIn and the client commands follow at the next tick.
     */
    public void joinWorld(ServerPlayer sp) {
        ClientPacketListener connection = new ClientPacketListener(this, sp.server, sp.getGameProfile());
        // single player joins with the session's account: the local profile and the user are the same
        if (!user.getName().equals(sp.getGameProfile().getName()))
            user = new User(sp.getGameProfile().getName(), sp.getUUID(), "0", Optional.empty(), Optional.empty(), User.Type.LEGACY);
        gameMode = new MultiPlayerGameMode(this);
        enterLevel(sp, connection);
        setScreen(null);
        execute(() -> {
            ClientCommandHandler.init();
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        });
    }

    /** A new client level and player for the server player's level (as on respawn/dimension change). */
    private void enterLevel(ServerPlayer sp, ClientPacketListener connection) {
        LocalPlayer old = player;
        level = new ClientLevel(connection, sp.level());
        player = new LocalPlayer(this, level, connection);
        if (old != null) player.input = old.input;
        level.addEntity(player);
        player.mirror(sp);
        connection.tick();
    }

    /** Leaves the world: LoggingOut, then no level/player, then the given screen (null: title screen). */
    public void disconnect(@Nullable Screen next) {
        if (player != null) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            ServerPlayer sp = player.serverPlayer();
            if (sp != null && sp.server.getPlayerList().getPlayer(sp.getUUID()) == sp) sp.server.getPlayerList().remove(sp);
        }
        player = null;
        level = null;
        gameMode = null;
        hitResult = null;
        soundManager.stop();
        music = null;
        setScreen(next);
    }

    public void disconnect() { disconnect(null); }

    /** Follows the server twin: a new server player (respawn) or level (dimension change) gets a new client level/player. */
    private void follow() {
        ServerPlayer sp = player.serverPlayer();
        if (sp == null) return;
        ServerPlayer now = sp.server.getPlayerList().getPlayer(sp.getUUID());
        if (now == null) return;
        if (now != sp || now.level() != level.getSource()) {
            boolean changedLevel = now.level() != level.getSource();
            enterLevel(now, player.connection);
            int drawn = frames; // the new level counts as received once a frame has drawn it (the real one waits for the player's chunk to render)
            if (changedLevel) setScreen(new ReceivingLevelScreen(() -> frames > drawn));
        } else player.mirror(sp);
        level.tick(now);
        player.connection.tick();
    }

    // ---- ticking

    public void tick() {
        if (player != null) follow();
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (rightClickDelay > 0) rightClickDelay--;
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) pick();
        if (screen != null) screen.tick();
        if (screen == null && player != null) handleKeybinds();
        if (player != null) {
            player.input.tick(options);
            NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(player, player.input));
            ServerPlayer sp = player.serverPlayer();
            // Client input reaches the server twin only as a direct jump and the sneak flag, and
            // neither is applied while paused. The game sends the player's movement to the server
            // instead.
            if (sp != null && !pause) {
                if (player.input.jumping && sp.onGround()) sp.jumpFromGround();
                sp.setShiftKeyDown(player.input.shiftKeyDown);
            }
        }
        soundManager.tick(pause);
        tickMusic();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** What the crosshair points at: the nearest pickable entity within 3 blocks, else a block within reach, else MISS. */
    private void pick() {
        Vec3 eye = player.getEyePosition(1f), look = player.getViewVector(1f);
        HitResult block = level.clip(new ClipContext(eye, eye.add(look.scale(player.blockInteractionRange())),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        double best = block.getType() == HitResult.Type.MISS ? Double.MAX_VALUE : eye.distanceToSqr(block.getLocation());
        // Entity reach is fixed at 3 blocks here. The game uses the player's entity interaction
        // range attribute, which is larger in creative.
        Vec3 end = eye.add(look.scale(3.0));
        hitResult = block;
        for (Entity e : level.getEntities(player, player.getBoundingBox().expandTowards(look.x * 3, look.y * 3, look.z * 3).inflate(1.0), e -> !e.isSpectator() && e.isPickable())) {
            var at = e.getBoundingBox().inflate(e.getPickRadius()).clip(eye, end);
            if (at.isPresent() && eye.distanceToSqr(at.get()) < best) {
                best = eye.distanceToSqr(at.get());
                hitResult = new EntityHitResult(e, at.get());
            }
        }
    }

    private void handleKeybinds() {
        for (int i = 0; i < 9; i++) while (options.keyHotbarSlots[i].consumeClick()) selectHotbarSlot(i);
        while (options.keyInventory.consumeClick()) setScreen(new InventoryScreen(player));
        while (options.keySwapOffhand.consumeClick()) {
            ServerPlayer sp = player.serverPlayer();
            if (sp == null || player.isSpectator()) continue;
            ItemStack off = sp.getItemInHand(InteractionHand.OFF_HAND);
            sp.setItemInHand(InteractionHand.OFF_HAND, sp.getItemInHand(InteractionHand.MAIN_HAND));
            sp.setItemInHand(InteractionHand.MAIN_HAND, off);
            player.mirror(sp);
        }
        while (options.keyDrop.consumeClick()) if (!player.isSpectator() && player.drop(Screen.hasControlDown())) player.swing(InteractionHand.MAIN_HAND);
        while (options.keyChat.consumeClick()) setScreen(new ChatScreen(""));
        if (screen == null) while (options.keyCommand.consumeClick()) setScreen(new ChatScreen("/"));
        if (player.isUsingItem()) {
            if (!options.keyUse.isDown()) gameMode.releaseUsingItem(player);
            while (options.keyAttack.consumeClick()) {}
            while (options.keyUse.consumeClick()) {}
        } else {
            while (options.keyAttack.consumeClick()) startAttack();
            while (options.keyUse.consumeClick()) startUseItem();
        }
        if (options.keyUse.isDown() && rightClickDelay == 0 && !player.isUsingItem()) startUseItem();
    }

    /** Stand-in for the carried-item packet: selects the hotbar slot on the client and its server twin. */
    public void selectHotbarSlot(int slot) {
        player.getInventory().selected = slot;
        if (player.serverPlayer() != null) player.serverPlayer().getInventory().selected = slot;
    }

    private void startAttack() {
        if (hitResult == null) return;
        var event = new InputEvent.InteractionKeyMappingTriggered(0, options.keyAttack, InteractionHand.MAIN_HAND);
        if (!NeoForge.EVENT_BUS.post(event).isCanceled()) {
            switch (hitResult.getType()) {
                case ENTITY -> gameMode.attack(player, ((EntityHitResult) hitResult).getEntity());
                case BLOCK -> {
                    BlockHitResult hit = (BlockHitResult) hitResult;
                    if (!level.getBlockState(hit.getBlockPos()).isAir()) gameMode.startDestroyBlock(hit.getBlockPos());
                }
                // On a miss only the attack strength resets here. The game also sets a miss
                // cooldown and posts PlayerInteractEvent.LeftClickEmpty.
                case MISS -> player.resetAttackStrengthTicker();
            }
        }
        if (event.shouldSwingHand()) player.swing(InteractionHand.MAIN_HAND);
    }

    private void startUseItem() {
        rightClickDelay = 4;
        for (InteractionHand hand : InteractionHand.values()) {
            var event = new InputEvent.InteractionKeyMappingTriggered(1, options.keyUse, hand);
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
                if (event.shouldSwingHand()) player.swing(hand);
                return;
            }
            ItemStack stack = player.getItemInHand(hand);
            if (hitResult instanceof EntityHitResult eh) {
                // Only interact is tried here. The game first calls interactAt with the exact hit
                // location and falls back to interact when that does not consume the action.
                InteractionResult r = gameMode.interact(player, eh.getEntity(), hand);
                if (r.consumesAction()) {
                    if (r.shouldSwing() && event.shouldSwingHand()) player.swing(hand);
                    return;
                }
            } else if (hitResult instanceof BlockHitResult bh && hitResult.getType() == HitResult.Type.BLOCK) {
                InteractionResult r = gameMode.useItemOn(player, hand, bh);
                if (r.consumesAction()) {
                    if (r.shouldSwing() && event.shouldSwingHand()) player.swing(hand);
                    return;
                }
            }
            if (stack.isEmpty() && (hitResult == null || hitResult.getType() == HitResult.Type.MISS))
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(player, hand));
            if (!stack.isEmpty()) {
                InteractionResult r = gameMode.useItem(player, hand);
                if (r.consumesAction()) {
                    if (r.shouldSwing()) player.swing(hand);
                    return;
                }
            }
        }
    }

    /** Background music like the real MusicManager: SelectMusicEvent picks it each tick (no vanilla situational music here). */
    private void tickMusic() {
        Music wanted = NeoForge.EVENT_BUS.post(new SelectMusicEvent(null, music)).getMusic();
        if (wanted == null) return;
        if (music != null) {
            if (!music.getLocation().equals(wanted.getEvent().value().getLocation()) && wanted.replaceCurrentMusic()) {
                soundManager.stop(music);
                nextSongDelay = random.nextInt(0, wanted.getMinDelay() / 2 + 1);
            }
            if (!soundManager.isActive(music)) {
                music = null;
                nextSongDelay = Math.min(nextSongDelay, random.nextInt(wanted.getMinDelay(), wanted.getMaxDelay() + 1));
            }
        }
        nextSongDelay = Math.min(nextSongDelay, wanted.getMaxDelay());
        if (music == null && nextSongDelay-- <= 0) {
            music = new SimpleSoundInstance(wanted.getEvent().value().getLocation(), SoundSource.MUSIC, 1f, 1f, RandomSource.create(),
                    false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true);
            soundManager.play(music);
            nextSongDelay = Integer.MAX_VALUE;
        }
    }

    // ---- drawing

    /** Stand-in: one frame. In a world the HUD with RenderGuiEvent/RenderGuiLayerEvent, then the screen. */
    public void renderFrame() {
        frames++;
        DeltaTracker dt = DeltaTracker.ONE;
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(dt));
        GuiGraphics g = new GuiGraphics(this, renderBuffers.bufferSource());
        // The camera is always first person, unmirrored, at partial tick 1. The game passes the
        // camera-type option and the frame's real partial tick.
        if (player != null) gameRenderer.getMainCamera().setup(level, player, false, false, 1f);
        if (level != null && !NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(g, dt)).isCanceled()) {
            guiLayers.render(g, dt);
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, dt));
        }
        if (screen != null) {
            int mx = (int) mouseHandler.guiX(), my = (int) mouseHandler.guiY();
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, g, mx, my, 1f)).isCanceled()) {
                screen.render(g, mx, my, 1f);
                NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g, mx, my, 1f));
            }
        }
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post(dt));
    }
}
