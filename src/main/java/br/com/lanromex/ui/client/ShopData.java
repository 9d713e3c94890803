/*
 * Holds the shop catalog that the client screens read, built by Gson from JSON whose keys match
 * the field names. A built-in catalog from defaults() fills current when the class loads. get()
 * returns current and, at most once every 60 seconds, asks AccountApi for "/loja" with a callback
 * that replaces current with the parsed response. The catalog is swapped as a whole, not merged,
 * so sections missing from a response fall back to the field initializers rather than to the
 * previous data. cor, hex and num turn rarities, hex colour strings and counts into display
 * values.
 */
package br.com.lanromex.ui.client;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Dados da loja. GSON preenche direto. */
final class ShopData {

    /* ---------------- modelos ---------------- */

    static final class Pacote {
        /**
         * Cash package; preco is kept as display text such as "10,00" rather than a number, and
         * tag is an optional label that stays empty when the JSON omits it.
         */
        int cash;
        String preco = "";
        int bonus;
        int bonusCoins;
        String tag = ""; // "MAIS VENDIDO", "MELHOR VALOR", ...
    }

    /**
     * Featured item entry; raridade feeds cor() and defaults to "Comum" when absent, and arte
     * holds a texture spec such as "tacz:gun/hud/ak47".
     */
    static final class Item {
        String nome = "";
        String tipo = "";
        String raridade = "Comum";
        int cash;
        String arte = ""; // arte pro preview
    }

    /**
     * One odds row of a box; chance is text like "10%" and itens a single description string, and
     * neither is parsed here.
     */
    static final class Chance {
        String raridade = "Comum";
        String chance = "";
        String itens = "";
    }

    /**
     * Loot box; coins stays 0 when the JSON gives only a cash price, as with the rare and
     * legendary boxes in defaults().
     */
    static final class Caixa {
        String nome = "";
        String raridade = "Comum";
        int coins;
        int cash;
        List<Chance> chances = new ArrayList<>();
    }

    /**
     * VIP tier; cor is a "#RRGGBB" string of the form hex() parses, dias defaults to 30, bonus
     * maps names to integer amounts, and beneficios lines are text only.
     */
    static final class Vip {
        String id = "";
        String nome = "";
        String cor = "#5CC8F0";
        int cash;
        int dias = 30;
        boolean destaque;
        Map<String, Integer> bonus = new HashMap<>();
        List<String> beneficios = new ArrayList<>(); // descritivo
    }

    /**
     * Weapon entry, also reused for the facas and secundarias lists; classe holds the display name
     * and classeId the id.
     */
    static final class Arma {
        String id = "";
        String nome = "";
        String tipo = "";
        String classe = "";    // nome
        String classeId = "";  // id
        String tacz = "";
        int patente = 1;
        int coins;
        int cash;
        /**
         * Five stat values, each 50 unless the JSON supplies an array, which replaces the whole
         * array; each entry in defaults() gives five numbers.
         */
        int[] stats = {50, 50, 50, 50, 50};
        String arte = "";
    }

    /**
     * Armour piece; agilidade may be negative (-10 for the heavy armour in defaults()), and evento
     * names an event such as "Halloween" for event pieces and stays empty otherwise.
     */
    static final class Armadura {
        String id = "";
        String nome = "";
        String tipo = "";
        int patente = 1;
        int coins;
        int cash;
        int defesa = 10;
        int agilidade;
        String evento = "";
        Map<String, String> itens = new HashMap<>();
    }

    /**
     * Equipment entry; consumivel is false unless the JSON sets it.
     */
    static final class Equipamento {
        String id = "";
        String nome = "";
        String slot = "";
        String item = "";
        String cor = "";
        boolean consumivel;
        int patente = 1;
        int coins;
        int cash;
        String descricao = "";
    }

    /**
     * Armour set piece with integer bonuses and float regeneration values, all zero unless the
     * JSON provides them.
     */
    static final class Peca {
        String id = "";
        String nome = "";
        String conjunto = "";
        String conjuntoNome = "";
        String peca = "";
        String item = "";
        int patente = 1;
        int coins;
        int cash;
        int armadura;
        int cabeca;
        int explosao;
        int velocidade;
        float regenVida;
        float regenArmadura;
        String descricao = "";
    }

    /**
     * Weapon skin; raridade defaults to "Rara" here, unlike the "Comum" default of the other
     * models.
     */
    static final class Skin {
        String id = "";
        String arma = "";       // dono (id da arma)
        String nome = "";
        String raridade = "Rara";
        int patente = 1;
        int coins;
        int cash;
        String tacz = "";
    }

    /**
     * Recent-purchase feed row; quando is display text like "4 min", not a timestamp.
     */
    static final class Compra {
        String nome = "";
        String item = "";
        String quando = "";
    }

    /**
     * Leaderboard row holding a player name and a patente number.
     */
    static final class Top {
        String nome = "";
        int patente = 1;
    }

    /**
     * Promotional banner; the promo field below starts as an empty Promo, so a response without
     * "promo" still yields one.
     */
    static final class Promo {
        String tag = "";
        String titulo = "";
        String texto = "";
    }

    /* ---------------- listas ---------------- */

    List<Pacote> pacotes = new ArrayList<>();
    /** Momento (ms) da próxima renovação dos destaques. */
    long destaquesRenovam;
    List<Item> destaques = new ArrayList<>();
    List<Caixa> caixas = new ArrayList<>();
    /**
     * garantia is not set by the defaults() JSON, so it stays 30 until a response provides it.
     */
    int garantia = 30;
    List<Vip> vips = new ArrayList<>();
    List<Arma> armas = new ArrayList<>();
    List<Armadura> armaduras = new ArrayList<>();
    List<Arma> facas = new ArrayList<>();     // mesma estrutura da arma
    List<Arma> secundarias = new ArrayList<>();
    List<Skin> skins = new ArrayList<>();
    List<Equipamento> equipamentos = new ArrayList<>();
    List<Peca> pecas = new ArrayList<>();
    List<Compra> ultimas = new ArrayList<>();
    List<Top> top = new ArrayList<>();
    Promo promo = new Promo();

    /* ---------------- carregamento ---------------- */

    private static ShopData current = defaults();
    /**
     * Epoch milliseconds of the last fetch attempt; starting at 0 makes the first get() call
     * fetch.
     */
    private static long lastFetch;

    /**
     * Returns current as it stands when this call returns; a replacement made by the callback is
     * seen by whichever call reads current after it.
     */
    static ShopData get() {
        long agora = System.currentTimeMillis();
        // Throttle: with lastFetch at 10,000, a call at 70,000 gives exactly 60,000, which is not
        // over the limit, so no request is sent; a call at 70,001 sends one.
        if (agora - lastFetch > 60_000) {
            // lastFetch is stamped before the request, so a failed or ignored response still waits
            // the full minute before the next try.
            lastFetch = agora; // 1/minuto
            AccountApi.get("/loja", data -> {
                // Null data or a response without a "pacotes" key is dropped, and the current
                // catalog stays.
                if (data == null || !data.has("pacotes")) return;
                try {
                    // A parse failure is caught and logged, leaving current unchanged.
                    ShopData fresca = new Gson().fromJson(data, ShopData.class);
                    if (fresca != null) current = fresca;
                } catch (Exception e) {
                    System.err.println("[LanromexUI] Loja inválida: " + e);
                }
            });
        }
        return current;
    }

    /**
     * Maps a rarity name to an opaque ARGB colour; null, "Comum" and any name that does not match
     * a case exactly, including other casings or accents, get the grey default.
     */
    static int cor(String raridade) {
        return switch (raridade == null ? "" : raridade) {
            case "Incomum" -> 0xFF3FBF7A;
            case "Rara" -> 0xFF5CC8F0;
            case "Épica" -> 0xFFB07CF0;
            case "Lendária" -> 0xFFFFC629;
            default -> 0xFF93A1B0; // Comum
        };
    }

    /** Parseia a cor HEX ("#B07CF0"); sem cor válida → padrao. */
    static int hex(String cor, int padrao) {
        try {
            // Every "#" is removed, the rest is parsed as base 16 and the alpha is forced opaque:
            // "#B07CF0" → 0xB07CF0 → 0xFFB07CF0. Null input, empty or non-hex text, and values
            // beyond int range such as "80FFFFFF" all throw and return padrao.
            return 0xFF000000 | Integer.parseInt(cor.replace("#", ""), 16);
        } catch (Exception e) {
            return padrao;
        }
    }

    static String num(long valor) {
        // Groups thousands using the default locale, then turns commas into dots: with a
        // comma-grouping locale, 27775 → "27,775" → "27.775".
        return String.format("%,d", valor).replace(',', '.');
    }

    /* loja padrão, usada até a primeira resposta de /loja */
    private static ShopData defaults() {
        // Built-in catalog used until a valid /loja response replaces it; the sections this JSON
        // omits (facas, secundarias, skins, equipamentos, pecas) keep the empty lists from the
        // initializers.
        ShopData fallback = new Gson().fromJson("""
                {"pacotes":[{"cash":500,"preco":"5,00"},{"cash":1100,"bonus":100,"preco":"10,00"},{"cash":2400,"bonus":400,"preco":"20,00","tag":"MAIS VENDIDO"},
                {"cash":6500,"bonus":1500,"preco":"50,00"},{"cash":13500,"bonus":3500,"preco":"100,00","tag":"MELHOR VALOR"},{"cash":27775,"bonus":7775,
                "preco":"200,00"}],"destaques":[{"nome":"AK-47 Dragão Dourado","tipo":"Skin de arma • AK-47","raridade":"Lendária","cash":1200,"arte":"tacz:gun/hud/ak47"},
                {"nome":"Operador Ártico","tipo":"Roupa completa","raridade":"Épica","cash":850},{"nome":"Karambit Neon","tipo":"Corpo a corpo","raridade":"Épica",
                "cash":700},{"nome":"M4A1 Urbana","tipo":"Skin de arma • M4A1","raridade":"Rara","cash":350,"arte":"tacz:gun/hud/m4a1"},{"nome":"Pacote Recruta",
                "tipo":"3 Warbox + 5.000 Coins","raridade":"Rara","cash":400},{"nome":"Emote Saudação","tipo":"Emote","raridade":"Comum","cash":150}],"caixas":[{"nome":"Warbox Comum",
                "raridade":"Comum","coins":5000,"cash":60,"chances":[{"raridade":"Rara","chance":"10%","itens":"Skins de arma"},{"raridade":"Comum","chance":"90%",
                "itens":"Emotes, sprays, Coins"}]},{"nome":"Warbox Rara","raridade":"Rara","cash":180,"chances":[{"raridade":"Épica","chance":"8%","itens":"Roupas e facas"},
                {"raridade":"Rara","chance":"32%","itens":"Skins de arma"},{"raridade":"Comum","chance":"60%","itens":"Emotes, sprays, Coins"}]},{"nome":"Warbox Lendária",
                "raridade":"Lendária","cash":450,"chances":[{"raridade":"Lendária","chance":"2%","itens":"AK-47 Dragão Dourado, Barrett Relâmpago"},{"raridade":"Épica",
                "chance":"10%","itens":"Karambit Neon, Operador Ártico"},{"raridade":"Rara","chance":"28%","itens":"Skins de arma, 5.000 Coins"},{"raridade":"Comum",
                "chance":"60%","itens":"Emotes, sprays, 1.000 Coins"}]}],"vips":[{"nome":"Soldado","cor":"#5CC8F0","cash":600,"beneficios":["+10% de XP e Coins",
                "Cor azul no chat e no TAB","+1 baú pessoal","1 Warbox Comum por semana"]},{"nome":"Elite","cor":"#B07CF0","cash":1400,"destaque":true,"beneficios":["+25% de XP e Coins",
                "Cor roxa + tag [ELITE]","+2 baús pessoais","1 Warbox Rara por semana","Prioridade na fila"]},{"nome":"Lenda","cor":"#FFC629","cash":3000,"beneficios":["+50% de XP e Coins",
                "Cor dourada + tag animada","+4 baús pessoais","1 Warbox Lendária por mês","Prioridade máxima na fila"]}],"armas":[{"nome":"AK-47","tipo":"Fuzil",
                "classe":"Fuzileiro","patente":1,"stats":[72,64,70,48,58],"arte":"tacz:gun/hud/ak47","id":"ak47"},{"nome":"M4A1","tipo":"Fuzil","classe":"Fuzileiro",
                "patente":5,"coins":40000,"cash":100,"stats":[64,66,78,70,62],"arte":"tacz:gun/hud/m4a1","id":"m4a1"},{"nome":"SCAR-L","tipo":"Fuzil","classe":"Fuzileiro",
                "patente":12,"coins":95000,"cash":240,"stats":[68,70,66,64,56],"arte":"tacz:gun/hud/scar_l","id":"scarl"},{"nome":"MP5","tipo":"Submetralhadora",
                "classe":"Médico","patente":3,"coins":25000,"cash":60,"stats":[48,40,88,76,82],"arte":"tacz:gun/hud/hk_mp5a5","id":"mp5"},{"nome":"SPAS-12","tipo":"Escopeta",
                "classe":"Engenheiro","patente":8,"coins":60000,"cash":150,"stats":[90,22,34,46,54],"arte":"tacz:gun/hud/spas_12","id":"spas12"},{"nome":"AWP",
                "tipo":"Sniper","classe":"Sniper","patente":20,"coins":250000,"cash":600,"stats":[98,96,18,40,30],"arte":"tacz:gun/hud/ai_awp","id":"awp"}],"ultimas":[{"nome":"Tigre_77",
                "item":"7.775 Cash","quando":"agora"},{"nome":"Coruja_22","item":"1.100 Cash","quando":"4 min"},{"nome":"xPedra","item":"2.400 Cash","quando":"12 min"},
                {"nome":"RaposaVerde","item":"13.500 Cash","quando":"1 h"}],"top":[{"nome":"Tigre_77","patente":34},{"nome":"RaposaVerde","patente":22},{"nome":"xPedra",
                "patente":17}],"promo":{"tag":"FIM DE SEMANA","titulo":"+20% de Cash","texto":"Em todos os pacotes até domingo • Pix ou cartão"},"armaduras":[{"id":"armadura_base",
                "nome":"Uniforme Recruta","tipo":"Armadura base","patente":1,"defesa":10,"agilidade":0},{"id":"colete_tatico_1","nome":"Colete Tático I","tipo":"Leve",
                "patente":5,"coins":30000,"cash":80,"defesa":14,"agilidade":5},{"id":"colete_tatico_2","nome":"Colete Tático II","tipo":"Média","patente":15,
                "coins":120000,"cash":300,"defesa":20,"agilidade":0},{"id":"blindagem_pesada","nome":"Blindagem Pesada","tipo":"Pesada","patente":30,"coins":350000,
                "cash":850,"defesa":28,"agilidade":-10},{"id":"abobora_halloween","nome":"Cabeça de Abóbora","tipo":"Evento • Halloween","patente":1,"evento":"Halloween",
                "defesa":10,"agilidade":0}]}
                """, ShopData.class);
        // próxima renovação em 14h32min
        fallback.destaquesRenovam = System.currentTimeMillis()
                + 14 * 3600_000L + 32 * 60_000L;
        // destaquesRenovam was set just above to now plus 52,320,000 ms (14 × 3,600,000 + 32 ×
        // 60,000), counted from when the class loaded.
        return fallback;
    }
}
