package br.com.lanromex.ui.companheiro;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registros do módulo: as entidades do companheiro, da nave, do aldeão e do golem triste,
 * e o item Engrama.
 */
public final class Registro {

    /**
     * Entity ids are registered under the "rizomaui" namespace, for example rizomaui:nave.
     */
    private static final DeferredRegister<EntityType<?>> ENTIDADES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "rizomaui");
    private static final DeferredRegister<Item> ITENS = DeferredRegister.create(Registries.ITEM, "rizomaui");

    /** O companheiro: sem save, sem invocação, imune a fogo. */
    public static final DeferredHolder<EntityType<?>, EntityType<CompanheiroEntity>> COMPANHEIRO =
            ENTIDADES.register("companheiro", () -> EntityType.Builder.of(CompanheiroEntity::new, MobCategory.MISC)
                    .sized(0.4F, 0.4F)
                    .noSave()
                    .noSummon()
                    .fireImmune()
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("companheiro"));

    /** A nave de cenário. Sem save, imune a fogo. */
    public static final DeferredHolder<EntityType<?>, EntityType<NaveEntity>> NAVE =
            ENTIDADES.register("nave", () -> EntityType.Builder.of(NaveEntity::new, MobCategory.MISC)
                    .sized(2.0F, 1.0F)
                    .noSave()
                    .noSummon()
                    .fireImmune()
                    .clientTrackingRange(16) // visível de longe
                    .updateInterval(1)
                    .build("nave"));

    /** O aldeão. */
    public static final DeferredHolder<EntityType<?>, EntityType<AldeaoEntity>> ALDEAO =
            ENTIDADES.register("aldeao", () -> EntityType.Builder.of(AldeaoEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .noSave()
                    .noSummon()
                    .fireImmune()
                    .clientTrackingRange(8)
                    .build("aldeao"));

    /** O Golem Triste, com os atributos do Iron Golem. */
    public static final DeferredHolder<EntityType<?>, EntityType<GolemTristeEntity>> GOLEM =
            ENTIDADES.register("golem_triste", () -> EntityType.Builder.of(GolemTristeEntity::new, MobCategory.MISC)
                    .sized(1.4F, 2.7F)
                    .noSave()
                    .noSummon()
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("golem_triste"));

    /** O item Engrama, empilha até 16. */
    public static final DeferredHolder<Item, Item> ENGRAMA =
            ITENS.register("engrama", () -> new Item(new Item.Properties().stacksTo(16)));

    private Registro() {
    }

    /**
     * The deferred registers must be attached to the bus before registration events fire.
     */
    public static void register(IEventBus bus) {
        ENTIDADES.register(bus);
        ITENS.register(bus);
        // Atributos do aldeão e do golem triste (os do Iron Golem).
        bus.addListener((EntityAttributeCreationEvent event) -> {
            event.put(ALDEAO.get(), AldeaoEntity.atributos().build());
            event.put(GOLEM.get(), IronGolem.createAttributes().build());
        });
    }
}
