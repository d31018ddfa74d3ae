/*
 * A loopback socket server with an in-memory world of WORLD x WORLD cells. Each connection gets
 * its own thread, which reads length-prefixed frames and answers them while holding a lock on the
 * shared heroes map. A clock thread takes the same lock to end timed-out battle rounds and to
 * start or drop arena requests. Map tiles are PNGs in one plain colour per cell.
 */
package stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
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

    /** A character: a player's, a quest character's (kind 3) or a monster's (kind 4). */
    public static final class Hero {
        public String nick, password, about = "";
        public int kind = 1, id, level = 1, exp, hp = 100, hpMax = 100, psi = 50, psiMax = 50, money = 100;
        public int x = 2, y = 2, bodyX = -1, bodyY = -1, race, avatar;
        public int[] params = {5, 5, 5, 5}, skills = {1, 1, 1, 1, 1, 1}, worn = new int[6];
        public Vector<Integer> bag = new Vector<Integer>();
        public Vector<Object[]> mail = new Vector<Object[]>();   // {id, from, text, read}
        public Vector<String> group = new Vector<String>(), friends = new Vector<String>();
        public Vector<Integer> quests = new Vector<Integer>();   // quest ids, + 100 when done
        public long busyUntil;
        public Battle battle;
        int side, expSeen;
        Session session;

        public Hero(String nick, String password) {
            this.nick = nick;
            this.password = password;
        }

        /** Whether a client is logged in as this character. */
        boolean live() {
            return session != null && session.hero == this;
        }
    }

    /** A fight: its fighters on sides 1 and 2, the log of its rounds and when the current round ends. */
    public static final class Battle {
        public final Vector<Hero> fighters = new Vector<Hero>();
        final Vector<String> log = new Vector<String>();
        public long roundEnd;
    }

    /** An arena request: size fighters in all, half on each side; it starts when full or at startAt. */
    public static final class Request {
        public int id, size;
        public long startAt = Long.MAX_VALUE;
        public Hero creator;
        public final Vector<Hero> sides = new Vector<Hero>();
        public final Map<Hero, Integer> side = new HashMap<Hero, Integer>();   // joiners' sides; the creator is on 1
    }

    // Вещи: имя, место (1 голова ... 5 ноги, 0 - зелье или свиток), цена, сила, описание
    static final String[] ITEM_NAMES = {"", "шлем", "щит", "меч", "кольчуга", "сапоги", "зелье", "свиток огня"};
    static final int[] ITEM_SLOTS = {0, 1, 2, 3, 4, 5, 0, 0}, ITEM_PRICES = {0, 30, 40, 50, 60, 20, 10, 15},
        ITEM_POWER = {0, 2, 3, 5, 4, 1, 30, 20};
    static final String[] GROUPS = {"доспехи", "оружие", "зелья и свитки"};
    static final int[][] GROUP_ITEMS = {{1, 2, 4, 5}, {3}, {6, 7}};
    static final String[] PARAMS = {"сила", "ловкость", "выносливость", "энергия"};
    // Тренировка: на сколько растёт параметр и сколько секунд она длится
    static final int TRAIN_GAIN = 1, TRAIN_TIME = 5;
    // Здания по клеткам: 1 магазин, 2 арена, 3 тренировка
    static final int[][] BUILDINGS = {{2, 2, 1}, {2, 1, 2}, {1, 2, 3}};
    // Задание 1: вопрос -> ответы (id ответа, текст, следующий вопрос; 0 - конец, -1 - выполнено)
    static final String[] QUESTIONS = {"", "старик: помоги найти кольцо. поможешь?", "оно у волка на востоке. принесёшь?"};
    static final Object[][][] ANSWERS = {{}, {{1, "да", 2}, {2, "нет", 0}}, {{3, "принесу", -1}, {4, "потом", 0}}};

    public final Map<String, Hero> heroes = new LinkedHashMap<String, Hero>();
    final Vector<Hero> monsters = new Vector<Hero>();
    public final Vector<Request> requests = new Vector<Request>();
    final Vector<Battle> battles = new Vector<Battle>();
    public int roundTime = 30;   // seconds
    int nextId = 1;
    private final ServerSocket socket;

    public GameServer(int port) throws IOException {
        socket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        Hero test = new Hero("test", "123");
        test.quests.add(1);
        heroes.put("test", test);
        Hero old = new Hero("старик", "");
        old.kind = 3;
        old.about = "знает много заданий";
        heroes.put(old.nick, old);
        monsters.add(monster("крыса", 1, 30, 2, 2));
        monsters.add(monster("волк", 2, 60, 3, 2));
    }

    private Hero monster(String nick, int level, int hp, int x, int y) {
        Hero m = new Hero(nick, "");
        m.kind = 4;
        m.id = 1000 + nextId++;
        m.level = level;
        m.hp = m.hpMax = hp;
        m.x = x;
        m.y = y;
        return m;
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
        Thread clock = new Thread(new Runnable() {
            public void run() {
                clock();
            }
        });
        clock.setDaemon(true);
        clock.start();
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

    /** The client's crc16: unsigned bytes, right shift, polynomial 0x8005. */
    static int crc16(byte[] data) {
        int c = 0xFFFF;
        for (byte b : data) {
            c ^= b & 0xFF;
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

    /** Every 100 ms: ends the rounds whose time ran out, starts or drops the requests whose time came. */
    void clock() {
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (heroes) {
                long now = System.currentTimeMillis();
                for (Battle b : new Vector<Battle>(battles))
                    try {
                        if (now < b.roundEnd)
                            continue;
                        // Кто ничего не выбрал, не бьёт; монстр бьёт первого живого противника
                        for (Hero m : b.fighters)
                            if (m.kind == 4 && m.hp > 0)
                                for (Hero t : b.fighters)
                                    if (t.side != m.side && t.hp > 0) {
                                        strike(b, m, t, 1);
                                        break;
                                    }
                        round(b);
                    } catch (IOException e) {
                        // a fighter's client is gone
                    }
                for (Request r : new Vector<Request>(requests))
                    try {
                        if (now < r.startAt)
                            continue;
                        if (count(r, 1) > 0 && count(r, 2) > 0) {
                            begin(r);
                            continue;
                        }
                        requests.remove(r);
                        for (Hero h : r.sides)
                            if (h.live())
                                h.session.popup("заявка отменена: нет противника");
                    } catch (IOException e) {
                        // a member's client is gone
                    }
            }
        }
    }

    private int sideOf(Request r, Hero h) {
        Integer side = r.side.get(h);
        return (side == null) ? 1 : side;
    }

    private int count(Request r, int side) {
        int n = 0;
        for (Hero h : r.sides)
            if (sideOf(r, h) == side)
                n++;
        return n;
    }

    private void begin(Request r) throws IOException {
        requests.remove(r);
        Battle fight = new Battle();
        for (Hero h : r.sides)
            join(fight, h, sideOf(r, h));
        start(fight);
    }

    private int[] page(int size, int page, int per) {
        int pages = Math.max(1, (size + per - 1) / per);
        page = Math.min(Math.max(1, page), pages);
        int first = (page - 1) * per;
        return new int[] {first, Math.min(per, size - first), page, pages};
    }

    int armor(Hero h) {
        int a = 0;
        for (int slot = 1; slot <= 5; slot++)
            a += ITEM_POWER[h.worn[slot]];
        return a;
    }

    private void join(Battle fight, Hero h, int side) {
        if (h.id == 0)
            h.id = nextId++;
        h.battle = fight;
        h.side = side;
        h.expSeen = h.exp;
        fight.fighters.add(h);
    }

    private void start(Battle fight) throws IOException {
        fight.log.add("бой начался");
        fight.roundEnd = System.currentTimeMillis() + 1000L * roundTime;
        battles.add(fight);
        for (Hero h : fight.fighters)
            if (h.live()) {
                h.session.send(32765, new Msg());
                h.session.send(234, state(fight, h));
            }
    }

    private void hit(Battle fight, Hero from, Hero to, int damage) {
        to.hp = Math.max(0, to.hp - damage);
        fight.log.add(from.nick + " бьёт " + to.nick + ": -" + damage + " hp");
    }

    /** A monster's blow: its level against the target's armour and stance. */
    private void strike(Battle fight, Hero monster, Hero to, int stance) {
        hit(fight, monster, to, Math.max(1, 5 * monster.level + 5 - armor(to) - 2 * stance));
    }

    /** After a move or a round's time: the state to every player in the fight, or its end when a side has no HP left. */
    private void round(Battle fight) throws IOException {
        int[] alive = new int[3];
        for (Hero h : fight.fighters)
            if (h.hp > 0)
                alive[h.side]++;
        fight.roundEnd = System.currentTimeMillis() + 1000L * roundTime;
        if (alive[1] == 0 || alive[2] == 0)
            battles.remove(fight);
        for (Hero h : fight.fighters) {
            if (alive[1] > 0 && alive[2] > 0) {
                if (h.live())
                    h.session.send(234, state(fight, h));
                continue;
            }
            h.battle = null;
            if (h.kind == 4) {
                h.hp = h.hpMax;
                continue;
            }
            if (alive[h.side] > 0) {
                h.money += 20;
                h.exp += 10;
            } else {
                h.bodyX = h.x;
                h.bodyY = h.y;
            }
            if (h.live()) {
                h.session.send(113, new Msg().i(0));   // бой окончен: время хода больше не держит
                h.session.popup(alive[h.side] > 0 ? "победа! +20 монет" : "вы проиграли");
                h.session.send(1101, new Msg().i(h.hp).i(h.psi).i(h.money));
                h.session.send(151, h.session.location());
            }
        }
    }

    private Msg state(Battle fight, Hero h) throws IOException {
        // The time left in this round and the experience gained since the last state
        long left = (fight.roundEnd - System.currentTimeMillis() + 999) / 1000;
        Msg m = new Msg().i((int) Math.max(0, left)).i(h.exp - h.expSeen).i(h.hp).i(h.psi);
        h.expSeen = h.exp;
        Vector<Hero> enemies = new Vector<Hero>();
        for (Hero e : fight.fighters)
            if (e.side != h.side && e.hp > 0)
                enemies.add(e);
        int[] p = page(enemies.size(), 1, 3);
        m.sh(p[1]);
        for (int i = 0; i < p[1]; i++) {
            Hero e = enemies.get(i);
            m.sh(677).i(e.hp).i(e.hpMax).i(e.psi).i(e.psiMax).i(0).i(e.avatar).i(e.level).s(e.nick).i(e.kind).i(0).i(e.id).b(0);
        }
        return m.sh(p[2]).sh(p[3]);
    }

    private Msg fighters(Battle fight, Hero h, boolean allies) throws IOException {
        Vector<Hero> list = new Vector<Hero>();
        for (Hero e : fight.fighters)
            if ((e.side == h.side) == allies && e != h)
                list.add(e);
        int[] p = page(list.size(), 1, 3);
        Msg m = new Msg().sh(p[1]);
        for (int i = 0; i < p[1]; i++) {
            Hero e = list.get(i);
            if (allies)
                m.sh(678).i(e.kind).i(0).i(e.hp).i(e.hpMax).i(e.psi).i(e.psiMax).i(e.avatar).s(e.nick).i(e.level).i(e.id).b(0);
            else
                m.sh(679).i(e.kind).i(0).i(e.hp).i(e.hpMax).i(e.psi).i(e.psiMax).i(0).i(e.avatar).s(e.nick).i(e.level).i(e.id).b(0);
        }
        return m.sh(p[2]).sh(p[3]);
    }

    private Vector<Hero> side(Battle fight, int side) {
        Vector<Hero> list = new Vector<Hero>();
        for (Hero h : fight.fighters)
            if (h.side == side)
                list.add(h);
        return list;
    }

    /** One client connection. */
    final class Session {
        private final Socket s;
        private DataOutputStream out;
        private Hero hero;
        private String newNick, newPassword;
        private int question;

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
                }
            } catch (IOException e) {
                // client gone
            }
        }

        /** Writes one frame: I length, B kind 0, S crc16 of those 5 bytes, then S id, fields, B 0. */
        synchronized void send(int id, Msg m) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream b = new DataOutputStream(body);
            b.writeShort(id);
            b.write(m.bytes());
            b.writeByte(0);
            byte[] head = {(byte) (body.size() >> 24), (byte) (body.size() >> 16), (byte) (body.size() >> 8), (byte) body.size(), 0};
            out.write(head);
            out.writeShort(crc16(head));
            out.write(body.toByteArray());
            out.flush();
        }

        private void popup(String text) throws IOException {
            send(71, new Msg().i(0).s(text));
        }

        private void answer(int id, DataInputStream req) throws IOException {
            switch (id) {
                case 68: {
                    String nick = req.readUTF(), password = req.readUTF();
                    Hero h = heroes.get(nick);
                    if (h == null || h.kind != 1 || !h.password.equals(password)) {
                        popup("неверный логин или пароль");
                        return;
                    }
                    hero = h;
                    hero.session = this;
                    send(72, new Msg());
                    enter();
                    for (Object[] m : hero.mail)
                        if (m[3] == null) {
                            send(45, new Msg());
                            break;
                        }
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
                    hero.session = this;
                    hero.quests.add(1);
                    mail(hero, "mirelin", "добро пожаловать, " + newNick + "!");
                    heroes.put(newNick, hero);
                    newNick = null;
                    send(93, new Msg());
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
                    int[] p = page(hero.mail.size(), req.readInt(), 4);
                    Msg m = new Msg().sh(p[1]);
                    for (int i = p[0]; i < p[0] + p[1]; i++) {
                        Object[] mail = hero.mail.get(i);
                        String text = (String) mail[2];
                        m.sh(180).s((String) mail[1]).i((Integer) mail[0]).i(mail[3] == null ? 0 : 1)
                            .s(text.length() > 25 ? text.substring(0, 25) : text).b(0);
                    }
                    send(181, m.i(p[3]));
                    return;
                }
                case 170: {
                    int code = req.readInt(), which = req.readInt();
                    Object[] mail = null;
                    for (Object[] m : hero.mail)
                        if (((Integer) m[0]) == which)
                            mail = m;
                    if (code == 4 && which == 0) {
                        hero.mail.clear();
                        send(79, new Msg());
                        send(181, new Msg().sh(0).i(1));
                    } else if (mail == null) {
                        popup("нет такого сообщения");
                    } else if (code == 4) {
                        hero.mail.remove(mail);
                        send(182, new Msg());
                    } else {
                        mail[3] = Boolean.TRUE;
                        send(95, new Msg().s((String) mail[1]).s((String) mail[2]));
                    }
                    return;
                }
                case 95: {
                    String to = req.readUTF(), text = req.readUTF();
                    Hero h = heroes.get(to);
                    if (h == null || h.kind != 1) {
                        popup("персонаж " + to + " не найден");
                    } else {
                        mail(h, hero.nick, text);
                        popup("сообщение отправлено");
                    }
                    return;
                }
                case 134: {
                    req.readByte();
                    req.readByte();
                    Vector<Hero> here = new Vector<Hero>();
                    for (Hero h : heroes.values())
                        if (h != hero && h.x == hero.x && h.y == hero.y)
                            here.add(h);
                    int[] p = page(here.size(), req.readShort(), 10);
                    Msg m = new Msg().sh(p[1]);
                    for (int i = p[0]; i < p[0] + p[1]; i++) {
                        Hero h = here.get(i);
                        int kind = (h.battle != null) ? 2 : h.kind;
                        m.sh(138).b(kind).s(h.nick).i(h.level).i(0).i(0).i(kind == 2 ? 2 : 1).i(h.race).i(0).b(0);
                    }
                    send(135, m.sh(p[2]).sh(p[3]));
                    return;
                }
                case 136: {
                    Vector<Hero> here = new Vector<Hero>();
                    for (Hero h : monsters)
                        if (h.x == hero.x && h.y == hero.y)
                            here.add(h);
                    int[] p = page(here.size(), req.readShort(), 3);
                    Msg m = new Msg().sh(p[1]);
                    for (int i = p[0]; i < p[0] + p[1]; i++) {
                        Hero h = here.get(i);
                        m.sh(139).i(h.id).s(h.nick).i(h.avatar).i(h.level).i(h.kind).b(0);
                    }
                    send(137, m.sh(p[2]).sh(p[3]));
                    return;
                }
                case 32711: {
                    Vector<Battle> here = new Vector<Battle>();
                    for (Hero h : heroes.values())
                        if (h.battle != null && h.x == hero.x && h.y == hero.y && !here.contains(h.battle))
                            here.add(h.battle);
                    int[] p = page(here.size(), req.readShort(), 3);
                    Msg m = new Msg().sh(p[1]);
                    for (int i = p[0]; i < p[0] + p[1]; i++) {
                        Vector<Hero> one = side(here.get(i), 1), two = side(here.get(i), 2);
                        m.i(0).i(i + 1).s(one.get(0).nick).i(one.size()).i(1).s(two.get(0).nick).i(two.size()).i(1);
                    }
                    send(32766, m.sh(p[2]).sh(p[3]));
                    return;
                }
                case 67:
                case 371: {
                    Hero h = null;
                    if (id == 67) {
                        h = heroes.get(req.readUTF());
                    } else {
                        int which = req.readInt();
                        for (Hero m : monsters)
                            if (m.id == which)
                                h = m;
                    }
                    if (h == null) {
                        popup("персонаж не найден");
                        return;
                    }
                    Msg m = new Msg().sh(90).s(h.nick).i(h.hp).i(h.hpMax).i(h.level).i(h.avatar).i(h.psi).i(h.psiMax)
                        .i(h.race).i(0).i(h.params[0]).i(0).i(h.params[1]).i(0).i(h.params[2]).i(0).i(h.params[3]);
                    send(88, m.i(0).i(0).i(0).i(0).b(0));
                    return;
                }
                case 78: {
                    int mode = req.readInt();
                    Hero h = find(req.readUTF());
                    int pg = req.readInt();
                    if (h == null) {
                        popup("персонаж не найден");
                        return;
                    }
                    Msg m = new Msg().s(h.nick).i(h.hp).i(h.hpMax).i(h.level);
                    if (mode == 2 || mode == 3) {
                        m.i(h.params[0]).i(h.params[1]).i(h.params[2]);
                        send(mode == 2 ? 80 : 81, mode == 3 ? m.i(h.params[3]) : m);
                    } else if (mode == 4) {
                        send(82, m.s(h.about));
                    } else {
                        Vector<String> names = new Vector<String>(h.group);
                        names.addAll(h.friends);
                        int[] p = page(names.size(), pg, 5);
                        m.i(p[3]).sh(p[1]);
                        for (int i = p[0]; i < p[0] + p[1]; i++) {
                            boolean group = i < h.group.size();
                            m.sh(84).s(names.get(i)).i(group ? 1 : 2).s(group ? "в группе" : "в избранном").i(0).b(0);
                        }
                        send(83, m);
                    }
                    return;
                }
                case 210: {
                    String nick = req.readUTF();
                    Vector<String> list = (req.readByte() == 1) ? hero.group : hero.friends;
                    if (!heroes.containsKey(nick)) {
                        popup("персонаж не найден");
                    } else if (nick.equals(hero.nick)) {
                        popup("себя добавить нельзя");
                    } else {
                        if (!list.contains(nick))
                            list.add(nick);
                        send(1002, new Msg());
                    }
                    return;
                }
                case 70: {
                    int kind = req.readInt(), pg = req.readShort();
                    if (kind == 1) {
                        personal(pg);
                    } else if (kind == 2) {
                        int[] q = hero.params;
                        send(73, new Msg().i(q[0]).i(q[1]).i(q[2]).i(q[3]).i(100 * hero.level - hero.exp).i(armor(hero))
                            .i(hero.skills[2]).i(armor(hero)).i(hero.skills[0]).i(hero.skills[3]).i(hero.level));
                    } else if (kind == 3) {
                        int[] k = hero.skills;
                        send(74, new Msg().i(k[0]).i(k[1]).i(k[2]).i(k[3]).i(k[4]).i(k[5]));
                    } else if (kind == 4) {
                        send(77, new Msg().s(hero.about));
                    } else {
                        quests(pg);
                    }
                    return;
                }
                case 118:
                case 32734:
                case 32735: {
                    int item = req.readInt();
                    if (item < 1 || item >= ITEM_NAMES.length) {
                        send(id == 118 ? 71 : id, id == 118 ? new Msg().i(0).s("нет такой вещи") : new Msg());
                        return;
                    }
                    send(117, new Msg().i(item).i(item).s(ITEM_NAMES[item]).s(ITEM_SLOTS[item] > 0 ? "защита/урон "
                        + ITEM_POWER[item] + ", цена " + ITEM_PRICES[item] : "сила " + ITEM_POWER[item] + ", цена "
                        + ITEM_PRICES[item]));
                    return;
                }
                case 192: {
                    int slot = req.readByte(), item = req.readInt();
                    if (slot == 0) {
                        if (!hero.bag.contains(item) || ITEM_SLOTS[item] == 0) {
                            popup("это нельзя надеть");
                            return;
                        }
                        hero.bag.remove(Integer.valueOf(item));
                        if (hero.worn[ITEM_SLOTS[item]] != 0)
                            hero.bag.add(hero.worn[ITEM_SLOTS[item]]);
                        hero.worn[ITEM_SLOTS[item]] = item;
                        send(194, new Msg());
                    } else {
                        if (slot > 5 || hero.worn[slot] == 0) {
                            popup("здесь ничего не надето");
                            return;
                        }
                        hero.bag.add(hero.worn[slot]);
                        hero.worn[slot] = 0;
                        send(193, new Msg());
                    }
                    personal(1);
                    return;
                }
                case 32737: {
                    int item = req.readInt();
                    if (!hero.bag.contains(item) || item != 6) {
                        popup("это нельзя использовать");
                        return;
                    }
                    hero.bag.remove(Integer.valueOf(item));
                    hero.hp = Math.min(hero.hpMax, hero.hp + ITEM_POWER[item]);
                    send(32725, new Msg());
                    personal(1);
                    return;
                }
                case 190:
                    hero.about = req.readUTF();
                    send(191, new Msg());
                    personal(1);
                    return;
                case 195: {
                    int b = building();
                    if (b == 1) {
                        send(197, new Msg());
                        groups(1);
                    } else if (b == 2) {
                        send(196, new Msg());
                        requests(1);
                    } else if (b == 3) {
                        send(1004, new Msg());
                        training(1);
                    } else {
                        send(111, new Msg());
                        popup("здесь нет здания");
                    }
                    return;
                }
                case 200:
                    send(201, new Msg());
                    send(151, location());
                    return;
                case 199:
                    groups(req.readShort());
                    return;
                case 271: {
                    int group = req.readInt();
                    if (group < 1 || group > GROUPS.length) {
                        popup("нет такой группы");
                        return;
                    }
                    int[] items = GROUP_ITEMS[group - 1], p = page(items.length, req.readShort(), 5);
                    Msg m = new Msg().s(GROUPS[group - 1]).sh(p[1]);
                    for (int i = p[0]; i < p[0] + p[1]; i++)
                        m.sh(275).i(items[i]).i(items[i]).s(ITEM_NAMES[items[i]]).i(ITEM_PRICES[items[i]]).b(0);
                    send(274, m.sh(p[2]).sh(p[3]));
                    return;
                }
                case 114: {
                    int item = req.readInt();
                    if (item < 1 || item >= ITEM_NAMES.length || building() != 1) {
                        popup("здесь это не продаётся");
                    } else if (hero.money < ITEM_PRICES[item]) {
                        popup("не хватает денег");
                    } else {
                        hero.money -= ITEM_PRICES[item];
                        hero.bag.add(item);
                        send(115, new Msg().s(ITEM_NAMES[item]).i(hero.money));
                    }
                    return;
                }
                case 293:
                    vendor(req.readShort());
                    return;
                case 322: {
                    Integer item = req.readInt();
                    if (!hero.bag.contains(item)) {
                        popup("этой вещи нет в сумке");
                        return;
                    }
                    hero.bag.remove(item);
                    hero.money += ITEM_PRICES[item] / 2;
                    send(32718, new Msg());
                    vendor(1);
                    return;
                }
                case 300:
                    training(req.readShort());
                    return;
                case 1003: {
                    int param = req.readInt();
                    long left = hero.busyUntil - System.currentTimeMillis();
                    if (left > 0) {
                        send(1008, new Msg().s("вы ещё тренируетесь").sh((int) (left + 999) / 1000));
                    } else if (param < 1 || param > PARAMS.length) {
                        send(1005, new Msg().s("нет такого параметра"));
                    } else if (hero.money < trainPrice(param)) {
                        send(1005, new Msg().s("не хватает денег: нужно " + trainPrice(param)));
                    } else {
                        hero.money -= trainPrice(param);
                        hero.params[param - 1] += TRAIN_GAIN;
                        hero.busyUntil = System.currentTimeMillis() + 1000 * TRAIN_TIME;
                        send(32715, new Msg());
                        training(1);
                    }
                    return;
                }
                case 1500: {
                    Vector<Hero> rank = new Vector<Hero>();
                    for (Hero h : heroes.values())
                        if (h.kind == 1) {
                            int at = 0;
                            while (at < rank.size() && (rank.get(at).level > h.level
                                || rank.get(at).level == h.level && rank.get(at).exp >= h.exp))
                                at++;
                            rank.add(at, h);
                        }
                    int[] p = page(rank.size(), req.readShort(), 5);
                    Msg m = new Msg().i(p[3]).i(p[2]).sh(p[1]);
                    for (int i = p[0]; i < p[0] + p[1]; i++)
                        m.sh(1501).i(i + 1).s(rank.get(i).nick).i(rank.get(i).level).s("опыт " + rank.get(i).exp).b(0);
                    send(1502, m);
                    return;
                }
                case 1201: {
                    Hero h = heroes.get(req.readUTF());
                    if (h == null || h.kind != 3 || !hero.quests.contains(1)) {
                        popup("вам нечего сказать друг другу");
                        return;
                    }
                    ask(1);
                    return;
                }
                case 1204: {
                    int answer = req.readInt();
                    for (Object[] a : ANSWERS[question])
                        if ((Integer) a[0] == answer) {
                            int next = (Integer) a[2];
                            if (next > 0) {
                                ask(next);
                            } else if (next == 0) {
                                send(1205, new Msg());
                            } else {
                                hero.quests.remove(Integer.valueOf(1));
                                hero.quests.add(101);
                                hero.money += 50;
                                hero.exp += 20;
                                send(1410, new Msg().s("задание выполнено: +50 монет"));
                            }
                            return;
                        }
                    popup("нет такого ответа");
                    return;
                }
                case 1250: {
                    int quest = req.readInt();
                    if (!hero.quests.remove(Integer.valueOf(quest)) && !hero.quests.remove(Integer.valueOf(quest + 100))) {
                        popup("нет такого задания");
                        return;
                    }
                    send(1251, new Msg());
                    return;
                }
                default:
                    if (!arena(id, req))
                        send(160, new Msg());
            }
        }

        private void mail(Hero to, String from, String text) throws IOException {
            to.mail.add(new Object[] {nextId++, from, text, null});
            if (to.live() && to.session != this)
                to.session.send(161, new Msg());
        }

        private int price() {
            return 10 * hero.level;
        }

        /** A player or the quest character by nick, else a monster of that nick here. */
        private Hero find(String nick) {
            Hero h = heroes.get(nick);
            for (Hero m : monsters)
                if (h == null && m.nick.equals(nick) && m.x == hero.x && m.y == hero.y)
                    h = m;
            return h;
        }

        private Request request(int id) {
            for (Request r : requests)
                if (r.id == id)
                    return r;
            return null;
        }

        private int building() {
            for (int[] b : BUILDINGS)
                if (b[0] == hero.x && b[1] == hero.y)
                    return b[2];
            return 0;
        }

        private int trainPrice(int param) {
            return 5 * hero.params[param - 1];
        }

        private void personal(int pg) throws IOException {
            int[] w = hero.worn, p = page(hero.bag.size(), pg, 5);
            Msg m = new Msg().i(hero.avatar).i(w[1]).i(w[1]).i(w[2]).i(w[2]).i(w[3]).i(w[3]).i(w[4]).i(w[4]).i(w[5]).i(w[5]);
            m.sh(p[1]);
            for (int i = p[0]; i < p[0] + p[1]; i++)
                m.sh(76).i(hero.bag.get(i)).i(hero.bag.get(i)).b(0);
            send(75, m.i(hero.race).i(hero.money).sh(p[2]).sh(p[3]));
        }

        private void quests(int pg) throws IOException {
            int[] p = page(hero.quests.size(), pg, 5);
            Msg m = new Msg().sh(p[1]);
            for (int i = p[0]; i < p[0] + p[1]; i++) {
                int q = hero.quests.get(i);
                m.sh(1051).i(q % 100).s("старик").s("кольцо старика").i(q / 100).b(0);
            }
            send(1050, m.sh(p[2]).sh(p[3]));
        }

        private void ask(int q) throws IOException {
            question = q;
            Msg m = new Msg().s(QUESTIONS[q]).sh(ANSWERS[q].length);
            for (Object[] a : ANSWERS[q])
                m.sh(1203).i((Integer) a[0]).s((String) a[1]).b(0);
            send(1202, m);
        }

        private void groups(int pg) throws IOException {
            int[] p = page(GROUPS.length, pg, 8);
            Msg m = new Msg().i(hero.money).sh(p[1]);
            for (int i = p[0]; i < p[0] + p[1]; i++)
                m.sh(119).i(i + 1).i(i + 1).s(GROUPS[i]).i(GROUP_ITEMS[i].length).b(0);
            send(23, m.sh(p[2]).sh(p[3]));
        }

        private void vendor(int pg) throws IOException {
            int[] p = page(hero.bag.size(), pg, 5);
            Msg m = new Msg().i(hero.money).sh(p[1]);
            for (int i = p[0]; i < p[0] + p[1]; i++) {
                int item = hero.bag.get(i);
                m.sh(275).i(item).i(item).s(ITEM_NAMES[item]).i(ITEM_PRICES[item] / 2).b(0);
            }
            send(321, m.sh(p[2]).sh(p[3]));
        }

        private void training(int pg) throws IOException {
            int[] p = page(PARAMS.length, pg, 4);
            Msg m = new Msg().sh(p[1]);
            for (int i = p[0]; i < p[0] + p[1]; i++)
                m.sh(1007).i(i + 1).s(PARAMS[i]).i(TRAIN_GAIN).i(TRAIN_TIME).i(trainPrice(i + 1)).b(0);
            send(1001, m.i(hero.money).sh(p[2]).sh(p[3]));
        }

        private void requests(int pg) throws IOException {
            int[] p = page(requests.size(), pg, 3);
            Msg m = new Msg().sh(p[1]);
            for (int i = p[0]; i < p[0] + p[1]; i++) {
                Request r = requests.get(i);
                m.sh(105).i(r.id).s(r.creator.nick).i(r.creator.level).i(r.creator.money).i(0)
                    .s(r.sides.size() + " из " + r.size).i(r.sides.size()).i(r.size).i(0).b(0);
            }
            send(107, m.sh(p[2]).sh(p[3]));
        }

        /** The location (151) without its trailer byte. */
        private Msg location() throws IOException {
            return new Msg().sh(0).sh(0).i(hero.x).i(hero.y).b(0).b(0).i(hero.bodyX).i(hero.bodyY);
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

        // ---------------------------------------------------------------- арена и бой

        private boolean arena(int id, DataInputStream req) throws IOException {
            Battle b = hero.battle;
            switch (id) {
                case 106:
                    requests(req.readShort());
                    return true;
                case 112: {
                    int minutes = Math.max(1, req.readInt());
                    Request r = new Request();
                    r.id = nextId++;
                    r.size = Math.max(2, req.readInt());
                    r.startAt = System.currentTimeMillis() + 60000L * minutes;
                    r.creator = hero;
                    r.sides.add(hero);
                    requests.add(r);
                    send(113, new Msg().i(60 * minutes));
                    requests(1);
                    return true;
                }
                case 102: {
                    Request r = request(req.readInt());
                    int side = req.readByte();
                    if (r == null || r.sides.contains(hero) || side < 1 || side > 2 || count(r, side) >= r.size / 2) {
                        popup("в эту заявку нельзя");
                        return true;
                    }
                    r.sides.add(hero);
                    r.side.put(hero, side);
                    send(103, new Msg());
                    if (r.sides.size() >= r.size)
                        begin(r);
                    else
                        requests(1);
                    return true;
                }
                case 108: {
                    Request r = request(req.readInt());
                    req.readShort();
                    int pg = req.readShort();
                    if (r == null) {
                        popup("нет такой заявки");
                        return true;
                    }
                    int[] p = page(r.sides.size(), pg, 3);
                    Msg m = new Msg().sh(p[1]);
                    for (int i = p[0]; i < p[0] + p[1]; i++)
                        m.sh(110).s(r.sides.get(i).nick).i(r.sides.get(i).avatar).i(r.sides.get(i).level).i(0).b(0);
                    send(109, m.sh(p[2]).sh(p[3]));
                    return true;
                }
                case 611: {
                    String nick = req.readUTF();
                    int which = req.readInt();
                    Hero enemy = find(nick);
                    for (Hero m : monsters)
                        if (m.id == which && m.x == hero.x && m.y == hero.y)
                            enemy = m;
                    if (enemy == null || enemy == hero || enemy.kind == 3 || enemy.battle != null || hero.battle != null
                        || hero.hp == 0 || enemy.hp == 0) {
                        popup("бой невозможен");
                        return true;
                    }
                    if (which == 0)
                        send(113, new Msg().i(0));
                    Battle fight = new Battle();
                    join(fight, hero, 1);
                    join(fight, enemy, 2);
                    start(fight);
                    return true;
                }
                case 123: {
                    int attack = req.readInt(), stance = req.readInt(), target = req.readInt();
                    if (b == null) {
                        popup("вы не в бою");
                        return true;
                    }
                    Hero t = null;
                    for (Hero h : b.fighters)
                        if (h.id == target && h.side != hero.side && h.hp > 0)
                            t = h;
                    if (t == null) {
                        popup("нет такой цели");
                        return true;
                    }
                    hit(b, hero, t, 5 + 5 * hero.level + hero.params[0] + 2 * attack);
                    if (t.kind == 4 && t.hp > 0)
                        strike(b, t, hero, stance);
                    round(b);
                    return true;
                }
                case 243:
                case 254:
                case 258:
                    req.readShort();
                    if (b == null)
                        popup("вы не в бою");
                    else if (id == 243)
                        send(234, state(b, hero));
                    else
                        send(id == 254 ? 256 : 257, fighters(b, hero, id == 254));
                    return true;
                case 248:
                case 252: {
                    req.readShort();
                    int kind = (id == 252) ? 6 : 7;
                    int n = 0;
                    for (int item : hero.bag)
                        if (item == kind)
                            n++;
                    Msg m = new Msg().sh(n > 0 ? 1 : 0);
                    if (n > 0)
                        m.sh(251).i(kind).i(kind).s(ITEM_NAMES[kind]).s("сила " + ITEM_POWER[kind]).i(n).b(0);
                    send(id == 252 ? 253 : 249, m.sh(1).sh(1));
                    return true;
                }
                case 259:
                case 260: {
                    Integer item = req.readInt();
                    if (b == null || !hero.bag.contains(item) || item != (id == 260 ? 6 : 7)) {
                        popup("это нельзя использовать");
                        return true;
                    }
                    hero.bag.remove(item);
                    if (id == 260) {
                        hero.hp = Math.min(hero.hpMax, hero.hp + ITEM_POWER[item]);
                        b.log.add(hero.nick + " пьёт зелье: +" + ITEM_POWER[item] + " hp");
                    } else {
                        for (Hero h : b.fighters)
                            if (h.side != hero.side && h.hp > 0) {
                                hit(b, hero, h, ITEM_POWER[item]);
                                break;
                            }
                    }
                    send(id == 260 ? 32735 : 32734, new Msg());
                    round(b);
                    return true;
                }
                case 288: {
                    req.readShort();
                    int pg = req.readShort();
                    req.readShort();
                    if (b == null) {
                        popup("вы не в бою");
                        return true;
                    }
                    int[] p = page(b.log.size(), pg, 4);
                    Msg m = new Msg().sh(p[1]);
                    for (int i = p[0]; i < p[0] + p[1]; i++)
                        m.sh(268).s(b.log.get(i)).b(0);
                    send(267, m.sh(b.log.size()).sh(p[2]).sh(p[3]).sh(b.log.size()));
                    return true;
                }
            }
            return false;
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
