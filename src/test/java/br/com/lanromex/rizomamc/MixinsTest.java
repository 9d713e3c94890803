package br.com.lanromex.rizomamc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.*;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Rizomamc's mixins are listed in the mixin config that neoforge.mods.toml declares, and their targets,
 * shadows and injection points match the stand-in classes they name (read from the class files: the stand-in
 * does not apply mixins).
 */
class MixinsTest {
    /**
     * The class is read from the classpath as bytes; flag 0 keeps method code, which the Redirect
     * check scans for the call.
     */
    static ClassNode read(String internalName) throws IOException {
        try (InputStream in = MixinsTest.class.getResourceAsStream("/" + internalName + ".class")) {
            assertNotNull(in, internalName);
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, 0);
            return node;
        }
    }

    /** The annotation of that type among the visible and invisible ones, or null. */
    static AnnotationNode annotation(List<AnnotationNode> visible, List<AnnotationNode> invisible, Class<?> type) {
        // Both retention lists are searched, and either list may be null when it has no entries.
        for (List<AnnotationNode> list : new List[] {visible, invisible})
            if (list != null) for (AnnotationNode a : list) if (a.desc.equals(Type.getDescriptor(type))) return a;
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T value(AnnotationNode a, String key) {
        // ASM keeps annotation values as a flat list of name and value pairs, so names are at even
        // indexes and each value follows its name.
        for (int i = 0; a.values != null && i < a.values.size(); i += 2) if (a.values.get(i).equals(key)) return (T) a.values.get(i + 1);
        return null;
    }

    @Test
    void theMixinsAreDeclaredAndFitTheClassesTheyName() throws IOException {
        List<String> configs = new ArrayList<>();
        try (var toml = new InputStreamReader(MixinsTest.class.getResourceAsStream("/META-INF/neoforge.mods.toml"), StandardCharsets.UTF_8)) {
            // Each [[mixins]] entry of the mod file names one config file.
            List<Config> mixins = new TomlParser().parse(toml).get("mixins");
            mixins.forEach(c -> configs.add(c.get("config")));
        }
        assertTrue(configs.contains("rizomamc.mixins.json"));
        JsonObject config;
        try (var in = new InputStreamReader(MixinsTest.class.getResourceAsStream("/rizomamc.mixins.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        TreeSet<String> listed = new TreeSet<>();
        for (String side : List.of("mixins", "client", "server"))
            if (config.has(side)) config.getAsJsonArray(side).forEach(e -> listed.add(e.getAsString()));
        TreeSet<String> present = new TreeSet<>();
        // Listing the package only works when it is a directory on disk; class files with "$" are
        // nested classes and are left out.
        try (Stream<Path> files = Files.list(Path.of(MixinsTest.class.getResource("/" + pkg.replace('.', '/')).getPath()))) {
            files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".class") && !n.contains("$")).forEach(n -> present.add(n.replace(".class", "")));
        }
        // The check runs both ways: nothing is listed without a class, and no class is left
        // unlisted.
        assertEquals(present, listed, "every mixin class of the package is listed");
        // The client side is compared as exact JSON text, so order and spacing matter.
        assertEquals("[\"ClientGunTooltipMixin\",\"SuperbWarfareKillFeedOverlayMixin\"]", config.get("client").toString());

        for (String name : listed) {
            ClassNode mixin = read(pkg.replace('.', '/') + "/" + name);
            AnnotationNode at = annotation(mixin.visibleAnnotations, mixin.invisibleAnnotations, Mixin.class);
            assertNotNull(at, name);
            List<Type> targets = value(at, "value");
            // Each mixin must name exactly one target class.
            assertEquals(1, targets.size(), name);
            ClassNode target = read(targets.get(0).getInternalName());
            for (FieldNode f : mixin.fields)
                if (annotation(f.visibleAnnotations, f.invisibleAnnotations, Shadow.class) != null) {
                    FieldNode t = target.fields.stream().filter(x -> x.name.equals(f.name)).findFirst().orElse(null);
                    assertNotNull(t, name + " shadows " + f.name);
                    assertEquals(t.desc, f.desc, f.name);
                    // @Final must be present exactly when the target field is final.
                    assertEquals((t.access & Opcodes.ACC_FINAL) != 0, annotation(f.visibleAnnotations, f.invisibleAnnotations, Final.class) != null, f.name);
                }
            for (MethodNode handler : mixin.methods)
                for (Class<?> kind : List.of(Inject.class, Redirect.class)) {
                    AnnotationNode a = annotation(handler.visibleAnnotations, handler.invisibleAnnotations, kind);
                    if (a == null) continue;
                    boolean inject = kind == Inject.class;
                    List<String> selectors = value(a, "method");
                    // @Inject holds "at" as an array and uses its first entry; @Redirect holds a
                    // single @At.
                    AnnotationNode point = inject ? ((List<AnnotationNode>) value(a, "at")).get(0) : value(a, "at");
                    for (String selector : selectors) {
                        List<MethodNode> matches = target.methods.stream().filter(m -> m.name.equals(selector)).toList();
                        // Selectors are bare method names, so a target with overloads of that name
                        // fails here.
                        assertEquals(1, matches.size(), name + " -> " + selector);
                        MethodNode m = matches.get(0);
                        Type[] params = Type.getArgumentTypes(m.desc);
                        List<Type> expected = new ArrayList<>();
                        if (inject) {
                            expected.addAll(List.of(params));
                            boolean returns = Type.getReturnType(m.desc) != Type.VOID_TYPE && !m.name.equals("<init>");
                            // An injector takes the target's parameters and then a callback, which
                            // is CallbackInfoReturnable for a non-void method, so boolean f(int)
                            // needs (int, CallbackInfoReturnable).
                            expected.add(Type.getObjectType("org/spongepowered/asm/mixin/injection/callback/" + (returns ? "CallbackInfoReturnable" : "CallbackInfo")));
                            assertTrue(List.of("HEAD", "TAIL", "RETURN").contains(value(point, "value")), handler.name);
                        } else {
                            assertEquals("INVOKE", value(point, "value"));
                            String invoke = value(point, "target");
                            // A target such as "Lnet/x/Foo;bar(I)V" splits into the owner
                            // net/x/Foo, the name bar and the descriptor (I)V.
                            String owner = invoke.substring(1, invoke.indexOf(';')), call = invoke.substring(invoke.indexOf(';') + 1);
                            String callName = call.substring(0, call.indexOf('(')), callDesc = call.substring(call.indexOf('('));
                            assertTrue(StreamSupport.stream(m.instructions.spliterator(), false).anyMatch(i -> i instanceof MethodInsnNode mi
                                    && mi.owner.equals(owner) && mi.name.equals(callName) && mi.desc.equals(callDesc)), selector + " calls " + invoke);
                            // A redirect handler takes the call's receiver, then the call's
                            // arguments, then the target method's parameters, and it returns what
                            // the call returns.
                            expected.add(Type.getObjectType(owner));
                            expected.addAll(List.of(Type.getArgumentTypes(callDesc)));
                            expected.addAll(List.of(params));
                            assertEquals(Type.getReturnType(callDesc), Type.getReturnType(handler.desc), handler.name);
                        }
                        assertEquals(expected, List.of(Type.getArgumentTypes(handler.desc)), name + "." + handler.name);
                    }
                }
        }
    }
}
