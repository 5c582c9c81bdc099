/*
 * Names integer codes for atom types as interface constants, which Java makes implicitly public,
 * static and final, so a class implementing the interface can use them without qualification.
 * Codes 1 to 110 run without gaps and equal each element's atomic number, from hydrogen to
 * darmstadtium. The special atom codes start at 128, above that range, so no special code can be
 * mistaken for an element.
 */
package beldetia.util;

/**
 * Minimal Table of atom types (atom labels and special atoms/atom groups).
 */
@Deprecated
public interface AtomTypeConstants {

    /**
     * Each element code is its atomic number, the element's proton count, so CARBON_ATOM is 6 and
     * OXYGEN_ATOM is 8.
     */
    final int HYDROGEN_ATOM =    (1);
    final int HELIUM_ATOM =      (2);
    final int LITHIUM_ATOM =     (3);
    final int BERYLLIUM_ATOM =   (4);
    final int BORON_ATOM =       (5);
    final int CARBON_ATOM =      (6);
    final int NITROGEN_ATOM =    (7);
    final int OXYGEN_ATOM =      (8);
    final int FLUORINE_ATOM =    (9);
    /**
     * Codes climb by exactly one per line, so the value of any element constant is its position in
     * this list.
     */
    final int NEON_ATOM =       (10);
    final int SODIUM_ATOM =     (11);
    final int MAGNESIUM_ATOM =  (12);
    final int ALUMINIUM_ATOM =  (13);
    final int SILICON_ATOM =    (14);
    final int PHOSPHORUS_ATOM = (15);
    final int SULFUR_ATOM =     (16);
    final int CHLORINE_ATOM =   (17);
    final int ARGON_ATOM =      (18);
    final int POTASSIUM_ATOM =  (19);
    final int CALCIUM_ATOM =    (20);
    final int SCANDIUM_ATOM =   (21);
    final int TITANIUM_ATOM =   (22);
    final int VANADIUM_ATOM =   (23);
    final int CHROMIUM_ATOM =   (24);
    final int MANGANESE_ATOM =  (25);
    final int IRON_ATOM =       (26);
    final int COBALT_ATOM =     (27);
    final int NICKEL_ATOM =     (28);
    final int COPPER_ATOM =     (29);
    final int ZINC_ATOM =       (30);
    final int GALLIUM_ATOM =    (31);
    final int GERMANIUM_ATOM =  (32);
    final int ARSENIC_ATOM =    (33);
    final int SELENIUM_ATOM =   (34);
    final int BROMINE_ATOM =    (35);
    final int KRYPTON_ATOM =    (36);
    final int RUBIDIUM_ATOM =   (37);
    final int STRONTIUM_ATOM =  (38);
    final int YTTRIUM_ATOM =    (39);
    final int ZIRCONIUM_ATOM =  (40);
    final int NIOBIUM_ATOM =    (41);
    final int MOLYBDENUM_ATOM = (42);
    final int TECHNETIUM_ATOM = (43);
    final int RUTHENIUM_ATOM =  (44);
    final int RHODIUM_ATOM =    (45);
    final int PALLADIUM_ATOM =  (46);
    final int SILVER_ATOM =     (47);
    final int CADMIUM_ATOM =    (48);
    final int INDIUM_ATOM =     (49);
    final int TIN_ATOM =        (50);
    final int ANTIMONY_ATOM =   (51);
    final int TELLURIUM_ATOM =  (52);
    final int IODINE_ATOM =     (53);
    final int XENON_ATOM =      (54);
    final int CAESIUM_ATOM =    (55);
    final int BARIUM_ATOM =     (56);
    /**
     * Lanthanum to lutetium, 57 to 71, follow the same rule, so there is no gap between barium at
     * 56 and hafnium at 72.
     */
    final int LANTHANUM_ATOM =  (57);
    final int CERIUM_ATOM =     (58);
    final int PRASEODYMIUM_ATOM=(59);
    final int NEODYMIUM_ATOM =  (60);
    final int PROMETHIUM_ATOM = (61);
    final int SAMARIUM_ATOM =   (62);
    final int EUROPIUM_ATOM =   (63);
    final int GADOLINIUM_ATOM = (64);
    final int TERBIUM_ATOM =    (65);
    final int DYSPROSIUM_ATOM = (66);
    final int HOLMIUM_ATOM =    (67);
    final int ERBIUM_ATOM =     (68);
    final int THULIUM_ATOM =    (69);
    final int YTTERBIUM_ATOM =  (70);
    final int LUTETIUM_ATOM =   (71);
    final int HAFNIUM_ATOM =    (72);
    final int TANTALUM_ATOM =   (73);
    final int TUNGSTEN_ATOM =   (74);
    final int RHENIUM_ATOM =    (75);
    final int OSMIUM_ATOM =     (76);
    final int IRIDIUM_ATOM =    (77);
    final int PLATINUM_ATOM =   (78);
    final int GOLD_ATOM =       (79);
    final int MERCURY_ATOM =    (80);
    final int THALLIUM_ATOM =   (81);
    final int LEAD_ATOM =       (82);
    final int BISMUTH_ATOM =    (83);
    final int POLONIUM_ATOM =   (84);
    final int ASTATINE_ATOM =   (85);
    final int RADON_ATOM =      (86);
    final int FRANCIUM_ATOM =   (87);
    final int RADIUM_ATOM =     (88);
    /**
     * The actinides, 89 to 103, continue the sequence without a break.
     */
    final int ACTINIUM_ATOM =   (89);
    final int THORIUM_ATOM =    (90);
    final int PROTACTINIUM_ATOM=(91);
    final int URANIUM_ATOM =    (92);
    final int NEPTUNIUM_ATOM =  (93);
    final int PLUTONIUM_ATOM =  (94);
    final int AMERICIUM_ATOM =  (95);
    final int CURIUM_ATOM =     (96);
    final int BERKELIUM_ATOM =  (97);
    final int CALIFORNIUM_ATOM= (98);
    final int EINSTEINIUM_ATOM= (99);
    final int FERMIUM_ATOM =   (100);
    final int MENDELEVIUM_ATOM=(101);
    final int NOBELIUM_ATOM =  (102);
    final int LAWRENCIUM_ATOM= (103);
    /**
     * Elements past 103 still use their atomic numbers, ending at 110; no constant here takes a
     * value from 111 to 127.
     */
    final int RUTHERFORDIUM_ATOM=(104);
    final int DUBNIUM_ATOM =   (105);
    final int SEABORGIUM_ATOM= (106);
    final int BOHRIUM_ATOM =   (107);
    final int HASSIUM_ATOM =   (108);
    final int MEITNERIUM_ATOM= (109);
    final int DARMSTADTIUM_ATOM= (110);

    // Special atoms/pseudo atoms
    final int LIST =          (128);
    /**
     * The special codes are not consecutive: NOTLIST follows LIST at 129, but no constant here has
     * the value 133.
     */
    final int NOTLIST =       (129);
    final int LONE_PAIR =     (130);
    final int ANY =           (131);
    final int HETERO =        (132);
    final int RGROUP =        (134);
    final int SGROUP =        (135);
    /**
     * PSEUDO, at 136, is the largest value in the interface, so every constant fits in an unsigned
     * byte (0 to 255).
     */
    final int PSEUDO =        (136);
}
