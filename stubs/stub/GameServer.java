package stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the game's server, which is not part of this project. It speaks the client's wire
 * protocol (../shared/PROTOCOL.md) on a loopback port and keeps a small in-memory world: accounts
 * with their character, a map of WORLD x WORLD cells and each character's mailbox. Every answer is
 * computed from the request and that world.
 *
 * Start: java stubs/stub/GameServer.java [port]   (default 6000)
 */
public final class GameServer implements Runnable {

    public static final int WORLD = 5;

    /** A character and its account. */
    public static final class Hero {
        public String nick, password;
        public int level = 1, hp = 100, hpMax = 100, psi = 50, psiMax = 50, money = 100;
        public int x = 2, y = 2, bodyX = -1, bodyY = -1, race, avatar;
        public Vector<String[]> mail = new Vector<String[]>();   // {from, text}

        Hero(String nick, String password) {
            this.nick = nick;
            this.password = password;
        }
    }

    public final Map<String, Hero> heroes = new LinkedHashMap<String, Hero>();
    private final ServerSocket socket;

    public GameServer(int port) throws IOException {
        socket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        heroes.put("test", new Hero("test", "123"));
    }

    public int port() {
        return socket.getLocalPort();
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 6000);
        System.out.println("stand-in game server on 127.0.0.1:" + server.port());
        server.run();
    }

    public void start() {
        Thread t = new Thread(this);
        t.setDaemon(true);
        t.start();
    }

    public void close() throws IOException {
        socket.close();
    }

    public void run() {
        try {
            while (true) {
                final Socket s = socket.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        new Session(s).serve();
                    }
                });
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    /** The client's crc16: signed bytes, arithmetic shift, polynomial 0x8005. */
    static int crc16(byte[] data) {
        int c = 0xFFFF;
        for (byte b : data) {
            c ^= b;
            for (int i = 0; i < 8; i++)
                c = ((c & 1) == 1) ? (c >> 1) ^ 0x8005 : c >> 1;
        }
        return c & 0xFFFF;
    }

    /** A placeholder tile: a plain colour computed from the cell, darker outside the world. */
    public static byte[] tile(int x, int y) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        boolean inside = x >= 0 && y >= 0 && x < WORLD && y < WORLD;
        int rgb = inside ? (0x30 + 40 * x) << 16 | (0x60 + 30 * y) << 8 | 0x40 : 0x101010;
        for (int i = 0; i < 48; i++)
            for (int j = 0; j < 48; j++)
                img.setRGB(i, j, (i == 0 || j == 0) ? 0x000000 : rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** One client connection. */
    final class Session {
        private final Socket s;
        private DataOutputStream out;
        private Hero hero;
        private String newNick, newPassword;

        Session(Socket s) {
            this.s = s;
        }

        void serve() {
            try {
                DataInputStream in = new DataInputStream(s.getInputStream());
                out = new DataOutputStream(s.getOutputStream());
                while (true) {
                    int length = in.readInt();
                    in.readByte();
                    in.readShort();
                    byte[] body = new byte[length];
                    in.readFully(body);
                    DataInputStream req = new DataInputStream(new java.io.ByteArrayInputStream(body));
                    int id = req.readShort();
                    synchronized (heroes) {
                        answer(id, req);
                    }
                    out.flush();
                }
            } catch (IOException e) {
                // client gone
            }
        }

        /** Writes one frame: I length, B kind 0, S crc16 of those 5 bytes, then S id, fields, B 0. */
        private void send(int id, Msg m) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream b = new DataOutputStream(body);
            b.writeShort(id);
            b.write(m.bytes());
            b.writeByte(0);
            byte[] head = {(byte) (body.size() >> 24), (byte) (body.size() >> 16), (byte) (body.size() >> 8), (byte) body.size(), 0};
            out.write(head);
            out.writeShort(crc16(head));
            out.write(body.toByteArray());
        }

        private void popup(String text) throws IOException {
            send(71, new Msg().i(0).s(text));
        }

        private void answer(int id, DataInputStream req) throws IOException {
            switch (id) {
                case 68: {
                    String nick = req.readUTF(), password = req.readUTF();
                    Hero h = heroes.get(nick);
                    if (h == null || nick.length() == 0 || !h.password.equals(password)) {
                        popup("неверный логин или пароль");
                        return;
                    }
                    hero = h;
                    send(72, new Msg());
                    enter();
                    return;
                }
                case 69: {
                    String nick = req.readUTF(), password = req.readUTF();
                    if (nick.length() == 0 || password.length() == 0)
                        popup("введите ник и пароль");
                    else if (heroes.containsKey(nick))
                        popup("ник " + nick + " уже занят");
                    else {
                        newNick = nick;
                        newPassword = password;
                        send(85, new Msg());
                    }
                    return;
                }
                case 91: {
                    req.readUTF();
                    int race = req.readInt();
                    req.readUTF();
                    req.readUTF();
                    int avatar = req.readInt();
                    if (newNick == null || heroes.containsKey(newNick)) {
                        popup("регистрация не начата");
                        return;
                    }
                    hero = new Hero(newNick, newPassword);
                    hero.race = race;
                    hero.avatar = avatar;
                    hero.mail.add(new String[] {"mirelin", "добро пожаловать, " + newNick + "!"});
                    heroes.put(newNick, hero);
                    newNick = null;
                    send(93, new Msg().s("добро пожаловать в мир, " + hero.nick + "!"));
                    enter();
                    send(45, new Msg());
                    return;
                }
                case 65: {
                    int d = req.readByte();
                    int[] dx = {0, 0, 1, 1, 1, 0, -1, -1, -1}, dy = {0, -1, -1, 0, 1, 1, 1, 0, -1};
                    int x = hero.x + dx[d], y = hero.y + dy[d];
                    if (d < 1 || d > 8 || x < 0 || y < 0 || x >= WORLD || y >= WORLD) {
                        send(153, new Msg().b(0));
                        return;
                    }
                    hero.x = x;
                    hero.y = y;
                    send(7, new Msg().sh(1).b(d));
                    for (int vx = 0; vx < 3; vx++)
                        for (int vy = 0; vy < 3; vy++)
                            if (vx + dx[d] < 0 || vx + dx[d] > 2 || vy + dy[d] < 0 || vy + dy[d] > 2)
                                send(150, tileMsg(vx, vy));
                    send(151, location());
                    return;
                }
                case 1100:
                    send(1101, new Msg().i(hero.hp).i(hero.psi).i(hero.money));
                    return;
                case 285:
                    if (hero.hp > 0)
                        popup("вы живы");
                    else
                        send(1700, new Msg().i(price()));
                    return;
                case 1701:
                    if (hero.hp > 0) {
                        popup("вы живы");
                    } else if (hero.money < price()) {
                        popup("не хватает денег");
                    } else {
                        hero.money -= price();
                        hero.hp = hero.hpMax;
                        hero.bodyX = hero.bodyY = -1;
                        send(1101, new Msg().i(hero.hp).i(hero.psi).i(hero.money));
                        popup("вы снова живы");
                    }
                    return;
                case 215:
                    send(151, location());
                    return;
                case 96: {
                    req.readInt();
                    int page = Math.max(1, req.readInt()), pages = Math.max(1, (hero.mail.size() + 3) / 4);
                    Msg m = new Msg();
                    int first = (Math.min(page, pages) - 1) * 4, n = Math.min(4, hero.mail.size() - first);
                    m.sh(n);
                    for (int i = first; i < first + n; i++) {
                        String[] mail = hero.mail.get(i);
                        String text = mail[1].length() > 25 ? mail[1].substring(0, 25) : mail[1];
                        m.sh(180).s(mail[0]).i(i + 1).i(0).s(text).b(0);
                    }
                    send(181, m.i(pages));
                    return;
                }
                default:
                    send(160, new Msg());
            }
        }

        private int price() {
            return 10 * hero.level;
        }

        /** After login or registration: own record, HP and PSI, then the whole map as one 152. */
        private void enter() throws IOException {
            Hero h = hero;
            Msg rec = new Msg().s(h.nick).i(h.hp).i(h.hpMax).i(h.level).i(h.avatar).i(h.psi).i(h.psiMax);
            for (int i = 0; i < 12; i++)
                rec.i(0);
            send(90, rec.i(h.money));
            send(1100, new Msg().i(h.hp).i(h.psi));
            Msg map = new Msg().sh(9);
            for (int vx = 0; vx < 3; vx++)
                for (int vy = 0; vy < 3; vy++)
                    map.sh(150).add(tileMsg(vx, vy));
            send(152, map.sh(151).add(location().b(0)));
        }

        private Msg tileMsg(int vx, int vy) throws IOException {
            byte[] png = tile(hero.x + vx - 1, hero.y + vy - 1);
            return new Msg().sh(png.length).raw(png).b(vx).b(vy).b(0);
        }

        /** The 151 record without its trailer byte. */
        private Msg location() throws IOException {
            return new Msg().sh(0).sh(0).i(hero.x).i(hero.y).b(0).b(0).i(hero.bodyX).i(hero.bodyY);
        }
    }

    /** Field writer for an answer's body. */
    static final class Msg {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        private final DataOutputStream d = new DataOutputStream(buf);

        Msg i(int v) throws IOException { d.writeInt(v); return this; }
        Msg sh(int v) throws IOException { d.writeShort(v); return this; }
        Msg b(int v) throws IOException { d.writeByte(v); return this; }
        Msg s(String v) throws IOException { d.writeUTF(v); return this; }
        Msg raw(byte[] v) throws IOException { d.write(v); return this; }
        Msg add(Msg m) throws IOException { return raw(m.bytes()); }
        byte[] bytes() { return buf.toByteArray(); }
    }
}
