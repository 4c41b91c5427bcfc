// Stand-in for Minecraft's client main, with Forge's part inside the game: finds the mod by its
// mods.toml and annotations, constructs it, loads its config, posts the lifecycle events, then runs
// typed lines: "/..." a client command, "f3" the debug screen, "frame N" a frame with N SBW vehicles.
package net.minecraft.client.main;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.atsuishio.superbwarfare.client.renderer.entity.VehicleRenderer;
import com.norwood.komodo.client.render.kmodo.KmodoLight;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import standin.Launcher;

public final class Main {
    private static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();
    private static MultiBufferSource.BufferSource buffers;
    private static VehicleRenderer<Entity> vehicleRenderer;

    private Main() {}

    /**
     * Unlike Minecraft's client main, which opens the game window and runs its render loop, this
     * reads lines from standard input until it closes, then exits with status 0.
     */
    public static void main(String[] args) throws Exception {
        start(Launcher.modRoot(), List.of(Launcher.option(args, "--mods", "").split(",")),
                Path.of(Launcher.option(args, "--gameDir", ".")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) run(line.trim());
        // The game ends here, as when its window closes, config file watchers and all.
        System.exit(0);
    }

    private static void start(Path root, List<String> mods, Path gameDir) throws Exception {
        Config modsToml;
        try (Reader reader = Files.newBufferedReader(root.resolve("META-INF/mods.toml"))) {
            modsToml = new TomlParser().parse(reader);
        }
        String modId = modsToml.<List<Config>>get("mods").get(0).get("modId");
        Set<String> loaded = new HashSet<>(mods);
        loaded.addAll(List.of(modId, "forge", "minecraft"));
        ModList.set(loaded);
        // A fixed window of height 480 at GUI scale 2, where the real client takes its size from
        // its launch settings and the display.
        new Minecraft(new Window(480, 2));

        // Forge reads the annotations without loading the classes: a mixin class must never be loaded.
        List<Class<?>> annotated = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                if (node.visibleAnnotations != null && node.visibleAnnotations.stream()
                        .anyMatch(a -> a.desc.startsWith("Lnet/minecraftforge/fml/common/Mod"))) {
                    annotated.add(Class.forName(node.name.replace('/', '.'), false, Main.class.getClassLoader()));
                }
            }
        }
        for (Class<?> type : annotated) {
            Mod main = type.getAnnotation(Mod.class);
            if (main != null && main.value().equals(modId)) type.getConstructor().newInstance();
        }
        for (Class<?> type : annotated) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId) && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.FORGE ? MinecraftForge.EVENT_BUS
                        : FMLJavaModLoadingContext.get().getModEventBus()).register(type);
            }
        }

        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            Path file = gameDir.resolve("config").resolve(config.fileName());
            Files.createDirectories(file.getParent());
            CommentedFileConfig toml = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().autoreload().build();
            toml.load();
            config.spec().setConfig(toml);
        }
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        FMLJavaModLoadingContext.get().getModEventBus().post(setup);
        setup.runEnqueuedWork();
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(COMMANDS));

        // Vertices of an SBW vehicle's model, by layer.
        Map<RenderType, Integer> vehicleModel = new LinkedHashMap<>();
        VertexFormat entity = new VertexFormat("NEW_ENTITY");
        vehicleModel.put(new RenderType("entity_cutout", entity, VertexFormat.Mode.QUADS), 24);
        vehicleModel.put(new RenderType("entity_translucent", entity, VertexFormat.Mode.QUADS), 8);
        vehicleModel.put(new RenderType("eyes", entity, VertexFormat.Mode.QUADS), 4);
        // The host batches every entity layer until the end of the frame, as ImmediatelyFast does.
        Map<RenderType, BufferBuilder> layers = new LinkedHashMap<>();
        vehicleModel.keySet().forEach(type -> layers.put(type, new BufferBuilder(256)));
        buffers = new MultiBufferSource.BufferSource(new BufferBuilder(256), layers);
        if (ModList.get().isLoaded("superbwarfare")) vehicleRenderer = new VehicleRenderer<>(vehicleModel);
    }

    private static void run(String line) {
        if (line.startsWith("/")) {
            try {
                COMMANDS.execute(line.substring(1), new CommandSourceStack());
            } catch (CommandSyntaxException e) {
                System.out.println(e.getMessage());
            }
        } else if (line.equals("f3")) {
            Options options = Minecraft.m_91087_().f_91066_;
            options.f_92063_ = !options.f_92063_;
            System.out.println("debug screen " + (options.f_92063_ ? "on" : "off"));
        } else if (line.matches("frame \\d+")) {
            frame(Integer.parseInt(line.substring(6)));
        } else if (!line.isEmpty()) {
            System.out.println("Type /<command>, f3 or frame <vehicles>");
        }
    }

    /** One frame: the SBW vehicles, a Komodo retained draw, the host's own batch, then the HUD. */
    private static void frame(int vehicles) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START));
        for (int i = 0; vehicleRenderer != null && i < vehicles; i++) {
            vehicleRenderer.m_7392_(new Entity(), 0f, 1f, new PoseStack(), buffers, 0xF000F0);
        }
        if (ModList.get().isLoaded("komodo")) KmodoLight.finishRawDraw();
        buffers.m_109911_();
        GuiGraphics gui = new GuiGraphics();
        // The overlay event is posted a fixed three times with the same GuiGraphics, where Forge
        // posts one for each registered overlay.
        for (int overlay = 0; overlay < 3; overlay++) MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(gui));
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END));
    }
}
