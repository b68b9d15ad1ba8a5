/*
 * Part of the gateway stand-in (see Gateway): what the control unit behind the gateway does for the
 * gateway screens (TabActivity and its fragments). Registers bridge frame handlers on a ControlUnit:
 * 81 drive (open/close/step/pedestrian/stop) changes the live status; 82 clears the errors; 83 sets
 * the opening; 09 reads the parameter menu (a tree of 9-byte entries kept in ControlUnit.menu, their
 * parents here); 85 writes a parameter value into its entry; 8B sets the board code (four digits,
 * 000B gives them back); 8C resets the parameters to their defaults; 86 runs the board's procedures
 * (0X starts procedure X, 8X polls it: the board waits procedurePolls polls for the installer, then
 * counts the procedure done; 06 is Configs'); 89 runs the autoset (01 starts it unless a motor error
 * is set, 02 polls it; a stop aborts it). Also the gateway's commands for its control unit: push_fw_scheda
 * (firmware chunks, hex) and fw_state_scheda (state 1 with the bytes passed on so far while the
 * gateway passes the firmware to the board, 2 when flashed).
 */
package standin;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

public class ControlUnitPanel {
    /** Per control unit: the parent of each menu entry (by id) and the entries as first given (for 8C). */
    static class Tree {
        final Map<Integer, Integer> parent = new HashMap<>();
        final Map<Integer, String> defaults = new HashMap<>();
        /** Firmware chunks received, the last chunk's number, the bytes passed to the board, the image flashed. */
        final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
        int chunks = -1;
        int passed;
        byte[] flashed;
        /** The 86 procedure running (0 none) and the polls it still waits; the procedures done, by name. */
        int procedure;
        int procedureLeft;
        final List<String> procedures = new ArrayList<>();
        /** Autoset polls still to run (-1 none running, -2 stopped); autosets completed; the status frames the last one went through. */
        int autosetLeft = -1;
        int autosets;
        final List<String> curve = new ArrayList<>();
    }

    /** Polls a procedure (86) and an autoset (89) take before they are done. */
    public static int procedurePolls = 2, autosetPolls = 3;
    /** The procedures of 86 by code, and the flag each reports (busy: flag + 1). */
    static final String[] PROCEDURES = {"", "PP", "2CH", "PED", "4CH", "CLR", "RTR", "TX"};
    static final int[] FLAGS = {0, 0x10, 0x20, 0x40, 0x80, 0x08, 0x04, 0xF0};

    /** The names of the 86 procedures the control unit has completed, in order. */
    public static List<String> procedures(Gateway.ControlUnit cu) {
        return tree(cu).procedures;
    }

    /** How many autosets the control unit has completed. */
    public static int autosets(Gateway.ControlUnit cu) {
        return tree(cu).autosets;
    }

    /** The status frames (hex) the last autoset went through, its learnt curve; null unless it was completed. */
    static List<String> curve(Gateway.ControlUnit cu) {
        Tree t = tree(cu);
        synchronized (cu) {
            return t.autosetLeft == -1 && !t.curve.isEmpty() ? new ArrayList<>(t.curve) : null;
        }
    }

    /** The firmware image the control unit was last flashed with; null when none. */
    public static byte[] flashed(Gateway.ControlUnit cu) {
        return tree(cu).flashed;
    }

    /** The gateway's commands for its control unit; false when the command is none of them. */
    static boolean answer(Gateway g, String c, JsonObject q, JsonObject r) {
        Tree t = tree(g.cu);
        switch (c) {
            case "push_fw_scheda": {
                byte[] chunk = Gateway.bytes(Gateway.str(q, "chunk"));
                int n = Gateway.num(q, "num_chunk");
                synchronized (t) {
                    if (n == 0) {
                        t.firmware.reset();
                        t.passed = 0;
                    }
                    if (chunk == null || n != t.chunks + 1 && n != 0) {
                        r.addProperty("res", 0);
                        return true;
                    }
                    t.firmware.write(chunk, 0, chunk.length);
                    t.chunks = n;
                    if (n == Gateway.num(q, "tot_chunk")) {
                        t.chunks = Integer.MAX_VALUE;
                    }
                }
                r.addProperty("res", 1);
                return true;
            }
            case "fw_state_scheda":
                synchronized (t) {
                    if (t.chunks != Integer.MAX_VALUE) {
                        r.addProperty("res", 1);
                        r.addProperty("state", 3);
                        return true;
                    }
                    // each poll passes half of the image on
                    t.passed = Math.min(t.firmware.size(), t.passed + (t.firmware.size() + 1) / 2);
                    r.addProperty("res", 1);
                    if (t.passed < t.firmware.size()) {
                        r.addProperty("state", 1);
                        r.addProperty("p", t.passed);
                    } else {
                        t.flashed = t.firmware.toByteArray();
                        t.chunks = -1;
                        r.addProperty("state", 2);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    static final Map<Gateway.ControlUnit, Tree> trees = new WeakHashMap<>();

    static synchronized Tree tree(Gateway.ControlUnit cu) {
        return trees.computeIfAbsent(cu, k -> new Tree());
    }

    /** Status byte 4: gate states. */
    public static final int CLOSED = 0x80, OPENING = 0x40, OPEN = 0x20, CLOSING = 0x10;

    public static void register(Gateway.ControlUnit cu) {
        cu.status[4] = CLOSED;
        cu.status[2] = 0x04 | 0x01;
        cu.frames.put("81", d -> drive(cu, d));
        cu.frames.put("82", d -> {
            synchronized (cu) {
                cu.status[5] = 0;
                cu.status[6] = 0;
                cu.status[7] = 0;
            }
            return "8201";
        });
        cu.frames.put("83", d -> {
            if (d.length() < 2) {
                return null;
            }
            int perc = Integer.parseInt(d.substring(0, 2), 16);
            if (perc > 100) {
                return "8300";
            }
            synchronized (cu) {
                move(cu, perc);
            }
            return "8301";
        });
        cu.frames.put("09", d -> menu(cu, d));
        cu.frames.put("85", d -> writeValue(cu, d));
        cu.frames.put("8B", d -> {
            // the code is the four digits typed, as they are; "0000" asks for none
            if (!d.matches("[0-9A-F]{4}")) {
                return "8B00";
            }
            cu.password = d.equals("0000") ? "" : d;
            return "8B01";
        });
        Function<String, String> clearing = cu.frames.get("86");
        cu.frames.put("86", d -> procedure(cu, d, clearing));
        cu.frames.put("89", d -> autoset(cu, d));
        cu.frames.put("8C", d -> {
            Tree t = tree(cu);
            synchronized (cu) {
                cu.menu.putAll(t.defaults);
            }
            return "8C01";
        });
    }

    /** Adds a menu entry (18 hex: id, 5 value bytes, type, function) under the entry parent (0 for the root). */
    public static void entry(Gateway.ControlUnit cu, int parent, String hex) {
        int id = Integer.parseInt(hex.substring(0, 4), 16);
        Tree t = tree(cu);
        synchronized (cu) {
            cu.menu.put(id, hex.toUpperCase());
            t.parent.put(id, parent);
            t.defaults.put(id, hex.toUpperCase());
        }
    }

    /** 81 D0 00 D1 00: D0 0x80 open, 0x40 close, 0x20 step, 0x10 pedestrian; D1 0x80 stop. The gate reaches its end at once. */
    static String drive(Gateway.ControlUnit cu, String d) {
        if (d.length() < 8) {
            return null;
        }
        int d0 = Integer.parseInt(d.substring(0, 2), 16);
        int d1 = Integer.parseInt(d.substring(4, 6), 16);
        synchronized (cu) {
            if ((d1 & 0x80) != 0) {
                Tree t = tree(cu);
                if (t.autosetLeft >= 0) {
                    t.autosetLeft = -2;
                }
                // stopped where it is: neither closed nor open
                cu.status[4] &= 0x0F;
                cu.status[2] &= ~0x0F;
            } else if ((d0 & 0x80) != 0) {
                move(cu, 100);
            } else if ((d0 & 0x40) != 0) {
                move(cu, 0);
            } else if ((d0 & 0x20) != 0) {
                move(cu, (cu.status[4] & CLOSED) != 0 ? 100 : 0);
            } else if ((d0 & 0x10) != 0) {
                move(cu, 30);
            } else {
                return "8100";
            }
        }
        return "8101";
    }

    /** Puts the gate at the opening given, with its limit switches (b2: 0x08/0x02 open, 0x04/0x01 closed). */
    public static void move(Gateway.ControlUnit cu, int perc) {
        cu.status[8] = perc;
        cu.status[4] = (cu.status[4] & 0x0F) | (perc == 0 ? CLOSED : OPEN);
        cu.status[2] = (cu.status[2] & ~0x0F) | (perc == 0 ? 0x05 : perc == 100 ? 0x0A : 0);
    }

    /**
     * 86 0X starts procedure X, 86 8X polls it: "86" + flag + 1 (busy) + polls left + the LCD text
     * (ASCII) + "01", then "86" + flag + "00" + text + "01" when done; "86" + flag + "00" refuses.
     */
    static String procedure(Gateway.ControlUnit cu, String d, Function<String, String> other) {
        if (d.length() != 2) {
            return null;
        }
        int code = Integer.parseInt(d, 16);
        int op = code & 0x7F;
        if (op < 1 || op >= PROCEDURES.length || op == 6 && other != null) {
            return other == null ? null : other.apply(d);
        }
        Tree t = tree(cu);
        String flag = String.format("%02X", FLAGS[op]);
        synchronized (cu) {
            if ((code & 0x80) == 0) {
                t.procedure = op;
                t.procedureLeft = procedurePolls;
            } else if (t.procedure != op) {
                return "86" + flag + "00";
            } else if (--t.procedureLeft <= 0) {
                t.procedure = 0;
                t.procedures.add(PROCEDURES[op]);
                return "86" + flag + "00" + Gateway.ascii(PROCEDURES[op] + "OK") + "01";
            }
            return String.format("86%02X%02X", FLAGS[op] | 1, t.procedureLeft) + Gateway.ascii(PROCEDURES[op] + t.procedureLeft) + "01";
        }
    }

    /**
     * 89 01 starts the autoset, 89 02 polls it: "89" + errors + phase (1 running, 2 done) + polls left
     * + the LCD text (ASCII) + "01"; a start with motor errors (status byte 5) gives "89" + errors + "0000",
     * a stopped autoset "89000200". It opens the gate on its first poll; done, the gate is closed.
     */
    static String autoset(Gateway.ControlUnit cu, String d) {
        Tree t = tree(cu);
        synchronized (cu) {
            if (d.equals("01")) {
                if (cu.status[5] != 0) {
                    return String.format("89%02X0000", cu.status[5]);
                }
                t.autosetLeft = autosetPolls;
                t.curve.clear();
                t.curve.add(Gateway.hex(cu.status));
            } else if (!d.equals("02") || t.autosetLeft == -1) {
                return null;
            } else if (t.autosetLeft == -2) {
                t.autosetLeft = -1;
                t.curve.clear();
                return "89000200";
            } else if (--t.autosetLeft <= 0) {
                t.autosetLeft = -1;
                t.autosets++;
                move(cu, 0);
                t.curve.add(Gateway.hex(cu.status));
                return "89000200" + Gateway.ascii("AUTOOK") + "01";
            } else if (t.curve.size() == 1) {
                // the first poll learns the opening
                move(cu, 100);
                t.curve.add(Gateway.hex(cu.status));
            }
            return String.format("890001%02X", t.autosetLeft) + Gateway.ascii("AUTO" + t.autosetLeft) + "01";
        }
    }

    /** 09 IDHI IDLO: one byte (the count), then the entries whose parent is that id. */
    static String menu(Gateway.ControlUnit cu, String d) {
        if (d.length() < 4) {
            return null;
        }
        int id = Integer.parseInt(d.substring(0, 4), 16);
        Tree t = tree(cu);
        StringBuilder out = new StringBuilder();
        int n = 0;
        synchronized (cu) {
            for (Map.Entry<Integer, String> e : cu.menu.entrySet()) {
                if (Integer.valueOf(id).equals(t.parent.get(e.getKey()))) {
                    out.append(e.getValue());
                    n++;
                }
            }
        }
        if (n == 0 && id != 0) {
            return null;
        }
        return String.format("%02X", n) + out;
    }

    /**
     * 85 IDHI IDLO VV: the value byte of an int/bool entry (byte 5, within min..max); for a multi entry
     * the option (a child entry) whose code (byte 4) is VV, its id kept in bytes 2-3; for a maintenance
     * entry (type 8) VV steps of 100 manoeuvres from now (0: off), the threshold kept in bytes 2-5.
     */
    static String writeValue(Gateway.ControlUnit cu, String d) {
        if (d.length() < 6) {
            return null;
        }
        int id = Integer.parseInt(d.substring(0, 4), 16);
        int v = Integer.parseInt(d.substring(4, 6), 16);
        synchronized (cu) {
            String e = cu.menu.get(id);
            if (e == null) {
                return "8500";
            }
            int type = Integer.parseInt(e.substring(14, 16), 16);
            if (type == 6) {
                Tree t = tree(cu);
                for (Map.Entry<Integer, String> o : cu.menu.entrySet()) {
                    if (Integer.valueOf(id).equals(t.parent.get(o.getKey())) && Integer.parseInt(o.getValue().substring(8, 10), 16) == v) {
                        cu.menu.put(id, e.substring(0, 4) + o.getValue().substring(0, 4) + e.substring(8));
                        return "8501";
                    }
                }
                return "8500";
            }
            if (type == 8) {
                cu.menu.put(id, e.substring(0, 4) + String.format("%08X", v == 0 ? 0 : cu.manoeuvres + 100L * v) + e.substring(12));
                return "8501";
            }
            if (v < Integer.parseInt(e.substring(4, 6), 16) || v > Integer.parseInt(e.substring(6, 8), 16)) {
                return "8500";
            }
            cu.menu.put(id, e.substring(0, 10) + String.format("%02X", v) + e.substring(12));
        }
        return "8501";
    }
}
