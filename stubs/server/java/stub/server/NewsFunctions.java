package stub.server;

import app.dataset.RecordSet;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * News port (资讯): instrument news titles [145,81] and texts [145,82], broker news tabs [145,114]
 * and lists [145,115], and the broker's notice file: register [145,112], file info [145,110],
 * file content [145,111] followed by its HTML rows [145,116]. Answers from stubs/data/news.json.
 */
final class NewsFunctions {
    /** news.json */
    static final class Data {
        List<News> news = new ArrayList<>();
        List<Column> columns = new ArrayList<>();
        List<NoticeFile> files = new ArrayList<>();
    }

    static final class News {
        String id, date, title, text;
        /** 1 公告, 2 资讯 */
        int kind;
        /** instruments the item is about, "market:code" */
        List<String> codes = new ArrayList<>();
    }

    static final class Column {
        int func, id;
        String name;
        List<Item> items = new ArrayList<>();
    }

    static final class Item {
        String date, title, url;
    }

    static final class NoticeFile {
        /** broker code (qsdm); 0 serves every other broker */
        int broker;
        String name;
        List<String> html = new ArrayList<>();
    }

    private NewsFunctions() {
    }

    static void install(Port port, StandInServer server) {
        Data data = load(dataFile());

        // [145,81] 资讯标题: request 26 code, 27 market (0: any), 28 type (-1: every kind, else the
        // kind); reply rows 21 date, 22 news id (asks for the text), 23 title, newest first
        port.on(145, 81, request -> {
            RecordSet in = request.recordSet();
            String code = in.getString(26).trim();
            int market = number(in.getString(27));
            int type = number(in.getString(28));
            List<News> found = new ArrayList<>();
            for (News n : data.news) {
                if ((type < 0 || n.kind == type) && about(n, market, code)) {
                    found.add(n);
                }
            }
            found.sort((a, b) -> b.date.compareTo(a.date));
            TradeSession.Rows rows = new TradeSession.Rows();
            for (News n : found) {
                rows.row().put(21, n.date).put(22, n.id).put(23, n.title);
            }
            server.log(port, "[145,81] news of " + market + ":" + code + " type " + type + ": " + rows.size());
            return Port.Reply.of(rows.packages(false));
        });

        // [145,82] 资讯内容: request 22 news id; reply 24 text
        port.on(145, 82, request -> {
            String id = request.recordSet().getString(22).trim();
            for (News n : data.news) {
                if (n.id.equals(id)) {
                    TradeSession.Rows rows = new TradeSession.Rows();
                    rows.row().put(24, n.text);
                    return Port.Reply.of(rows.packages(false));
                }
            }
            return Port.Reply.error(4, "资讯" + id + "不存在");
        });

        // [145,114] 资讯栏目: request 72 function code; reply rows 32 tab id, 33 name, 74 items
        port.on(145, 114, request -> {
            int func = request.recordSet().getInt(72);
            TradeSession.Rows rows = new TradeSession.Rows();
            for (Column c : data.columns) {
                if (c.func == func) {
                    rows.row().put(32, c.id).put(33, c.name).put(74, c.items.size());
                }
            }
            return Port.Reply.of(rows.packages(false));
        });

        // [145,115] 栏目资讯列表: request 72 function code, 32 tab id, 75 first row (from 1),
        // 76 rows; reply rows 23 title, 24 url, 73 date
        port.on(145, 115, request -> {
            RecordSet in = request.recordSet();
            int func = in.getInt(72);
            int tab = in.getInt(32);
            int from = Math.max(1, in.getInt(75));
            int count = in.getInt(76);
            TradeSession.Rows rows = new TradeSession.Rows();
            for (Column c : data.columns) {
                if (c.func == func && c.id == tab) {
                    for (int i = from - 1; i < c.items.size() && i < from - 1 + count; i++) {
                        Item item = c.items.get(i);
                        rows.row().put(23, item.title).put(24, item.url).put(73, item.date);
                    }
                }
            }
            server.log(port, "[145,115] tab " + tab + " rows " + from + "+" + count + ": " + rows.size());
            return Port.Reply.of(rows.packages(false));
        });

        // [145,112] 注册文本资讯服务器: reply 25 status (1 registered)
        port.on(145, 112, request -> {
            TradeSession.Rows rows = new TradeSession.Rows();
            rows.row().put(25, 1);
            return Port.Reply.of(rows.packages(false));
        });

        // [145,110] 券商文件信息: request 23 broker code; reply 20 file name, 21 file type (0 text)
        port.on(145, 110, request -> {
            NoticeFile file = fileOf(data, request.recordSet().getInt(23));
            TradeSession.Rows rows = new TradeSession.Rows();
            rows.row().put(20, file == null ? "" : file.name).put(21, 0);
            return Port.Reply.of(rows.packages(false));
        });

        // [145,111] 文件内容: request 20 file name, 23 broker code; reply 20 name, 22 the text;
        // then the same text as rows of field 22 under child type 116, which the notice page shows
        port.on(145, 111, request -> {
            RecordSet in = request.recordSet();
            String name = in.getString(20).trim();
            NoticeFile file = fileOf(data, in.getInt(23));
            if (file == null || !file.name.equals(name)) {
                return Port.Reply.error(5, "文件" + name + "不存在");
            }
            TradeSession.Rows whole = new TradeSession.Rows();
            whole.row().put(20, file.name).put(22, String.join("", file.html));
            TradeSession.Rows lines = new TradeSession.Rows();
            for (String line : file.html) {
                lines.row().put(22, line);
            }
            Port.Reply reply = Port.Reply.of(whole.packages(false));
            reply.then = Port.Reply.of(lines.packages(false));
            reply.then.childType = 116;
            return reply;
        });
    }

    private static boolean about(News n, int market, String code) {
        for (String c : n.codes) {
            int cut = c.indexOf(':');
            if (c.substring(cut + 1).equals(code) && (market == 0 || c.substring(0, cut).equals(String.valueOf(market)))) {
                return true;
            }
        }
        return false;
    }

    private static NoticeFile fileOf(Data data, int broker) {
        NoticeFile other = null;
        for (NoticeFile f : data.files) {
            if (f.broker == broker) {
                return f;
            }
            if (f.broker == 0) {
                other = f;
            }
        }
        return other;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** stubs/data/news.json from the working directory or a parent (or -Dstandin.news). */
    static File dataFile() {
        String set = System.getProperty("standin.news");
        if (set != null) {
            return new File(set);
        }
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/data/news.json");
            if (f.isFile()) {
                return f;
            }
        }
        return new File("stubs/data/news.json");
    }

    static Data load(File file) {
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Data d = new Gson().fromJson(in, Data.class);
            return d == null ? new Data() : d;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file + ": " + e, e);
        }
    }
}
