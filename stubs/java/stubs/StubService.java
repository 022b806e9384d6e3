/*
 * Stand-in for the app's HTTP service, which can't be had here: every action that the app calls on
 * ".../Core/utilsNew.php?action=NAME" (GET, parameters in the query, JSON replies), and the images
 * under "/img/<name>" (placeholder PNGs in stubs/img). It does the work for real on data seeded
 * from stubs/seed.json (or another file) and kept in memory: zones, sessions of each Environment
 * with their venue, members' secret codes and ballots, cariche and candidates, presences, plenary
 * questions and votes, news and their views. It listens on 127.0.0.1:443 with the self-signed
 * certificate that build/prepare.sh makes; the JVM flags in pom.xml point the app's host names at it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubService {
    public static final Path DIR = Paths.get(System.getProperty("stub.dir", "stubs"));
    /** The seed data: stubs/seed.json, or the file that -Dstub.seed names. */
    public static final Path SEED = Paths.get(System.getProperty("stub.seed", DIR.resolve("seed.json").toString()));

    private static HttpsServer server;
    private static JSONObject data;
    /** Paths of the image requests, in order. */
    public static final List<String> images = new ArrayList<>();
    /** Actions whose next request fails as a broken service's would: HTTP 500, no body. A test puts them here. */
    public static final Set<String> down = ConcurrentHashMap.newKeySet();

    private StubService() {
    }

    /** Loads the seed into memory, and starts listening the first time. */
    public static synchronized void start(Path seed) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        for (JSONObject s : list(data, "sessions")) {
            s.put("present", new JSONArray()).put("schede", new JSONObject()).put("dispositivi", new JSONObject());
            for (JSONObject q : list(s, "quesiti")) {
                q.put("voti", new JSONObject());
            }
        }
        images.clear();
        down.clear();
        if (server != null) return;
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", StubService::handle);
        server.start();
    }

    /** A session of the seed, with what the service has recorded on it. */
    public static synchronized JSONObject session(String id) {
        for (JSONObject s : list(data, "sessions")) {
            if (s.optString("IDSessione").equals(id)) return s;
        }
        return null;
    }

    private static synchronized void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            String type = "application/json; charset=utf-8";
            int status = 200;
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (path.endsWith("/Core/utilsNew.php") && down.remove(query.get("action"))) {
                status = 500;
                body = new byte[0];
            } else if (path.endsWith("/Core/utilsNew.php")) {
                body = answer(query).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.contains("/img/")) {
                images.add(path);
                Path file = DIR.resolve("img").resolve(path.substring(path.lastIndexOf('/') + 1));
                type = "image/png";
                body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
                if (body.length == 0) status = 404;
            } else {
                status = 404;
                body = new byte[0];
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw == null) return p;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return p;
    }

    static JSONObject answer(Map<String, String> p) throws JSONException {
        String action = p.getOrDefault("action", "");
        String env = p.getOrDefault("Environment", "");
        switch (action) {
            case "getZoneDisponibili":
                return reply("OK", data.getJSONArray("zones"));
            case "checkPosizione":
                return checkPosizione(Double.parseDouble(p.get("Lat")), Double.parseDouble(p.get("Lon")), env);
            case "checkAdminSessione": {
                JSONObject s = session(p.get("idSessione"), env);
                JSONArray rows = new JSONArray();
                if (s != null && s.getString("adminCode").equals(p.get("codice"))) {
                    rows.put(new JSONObject().put("IDSessione", s.getString("IDSessione")));
                }
                return reply("OK", rows);
            }
            case "confermaPresenzaMB": {
                JSONObject s = session(p.get("idSessione"), env);
                if (s == null || member(s, p.get("persone")) == null) return reply("OK", "NO");
                add(s, "present", p.get("persone"));
                return reply("OK", "OK");
            }
            case "checkSessione":
            case "checkSessionePlenaria":
                return checkCode(p, action.equals("checkSessionePlenaria"));
            case "getCaricheBySessione": {
                JSONObject s = session(p.get("IDSessione"), env);
                JSONArray rows = new JSONArray();
                for (JSONObject c : list(s, "cariche")) {
                    rows.put(new JSONObject().put("IDCarica", c.get("IDCarica")).put("NomeCarica", c.get("NomeCarica"))
                            .put("TotPref", c.get("TotPref")).put("MinF", c.get("MinF")).put("MinM", c.get("MinM")));
                }
                return reply("OK", rows);
            }
            case "getPersoneByCarica":
                return getPersoneByCarica(p.get("IDCarica"), "1".equals(p.get("addCustom")), env);
            case "registraVoti":
                return registraVoti(session(p.get("IDSessione"), env), p.getOrDefault("etichetta", ""), p.getOrDefault("resVoti", ""));
            case "getQuesitiDaVotare":
                return getQuesitiDaVotare(session(p.get("IDSessione"), env), p.getOrDefault("IDPersona", ""));
            case "doVotoPlenaria": {
                JSONObject q = quesito(session(p.get("IDSessione"), env), p.get("IDQuesito"));
                String persona = p.getOrDefault("IDPersona", "");
                String val = p.getOrDefault("Val", "");
                if (q == null || !q.optBoolean("aperto") || !val.matches("[012]") || persona.isEmpty()
                        || q.getJSONObject("voti").has(persona)) {
                    return new JSONObject().put("res", "NO");
                }
                q.getJSONObject("voti").put(persona, val);
                return new JSONObject().put("res", "SI");
            }
            case "getNewsBySessione": {
                JSONArray rows = new JSONArray();
                for (JSONObject n : list(session(p.get("IDSessione"), env), "news")) {
                    rows.put(new JSONObject().put("IDNews", n.get("IDNews")).put("Titolo", n.get("Titolo"))
                            .put("Descrizione", n.get("Descrizione")));
                }
                return reply("OK", rows);
            }
            case "registraVisualizzazione":
                for (JSONObject n : list(session(p.get("IDSessione"), env), "news")) {
                    if (n.getString("IDNews").equals(p.get("IDNews"))) {
                        n.put("visualizzazioni", n.optInt("visualizzazioni") + 1);
                        return reply("OK", "OK");
                    }
                }
                return reply("OK", "NO");
            default:
                return new JSONObject().put("res", "KO").put("msg", "azione sconosciuta");
        }
    }

    private static JSONObject checkPosizione(double lat, double lon, String env) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject s : list(data, "sessions")) {
            if (!s.getString("Environment").equals(env) || !s.getBoolean("aperta")) continue;
            rows.put(new JSONObject()
                    .put("distance_in_km", distanceKm(lat, lon, s.getDouble("Lat"), s.getDouble("Lon")))
                    .put("tolleranzaKm", s.get("tolleranzaKm"))
                    .put("StatoSessione", s.get("StatoSessione"))
                    .put("StatoIscrizioni", s.get("StatoIscrizioni"))
                    .put("StatoPlenaria", s.get("StatoPlenaria"))
                    .put("IDSessione", s.get("IDSessione"))
                    .put("Nome", s.get("Nome")));
        }
        return reply("OK", rows);
    }

    /** Great-circle distance (haversine), rounded to metres. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 1000) / 1000.0;
    }

    /**
     * A code opens the next unused ballot of its member (own, then delegante's); the plenary admits
     * it only once its member is present. A device that another code already used is refused
     * unless the app runs in kiosk mode.
     */
    private static JSONObject checkCode(Map<String, String> p, boolean plenaria) throws JSONException {
        JSONObject s = session(p.get("IDSessione"), p.getOrDefault("Environment", ""));
        JSONObject code = null;
        for (JSONObject c : list(s, "codici")) {
            if (c.getString("codice").equals(p.get("strVoto"))) code = c;
        }
        if (code == null || (plenaria && !has(s, "present", code.getString("IDPersona")))) {
            return reply("OK", new JSONArray()).put("msg", "ESISTE");
        }
        String ballot = code.getString("etichetta");
        if (!plenaria) {
            ballot = null;
            for (String e : new String[]{code.getString("etichetta"), code.optString("etichettaDelegante")}) {
                if (ballot == null && !e.isEmpty() && !s.getJSONObject("schede").has(e)) ballot = e;
            }
        }
        JSONObject row = new JSONObject().put("currentEtichetta", ballot == null ? "" : ballot)
                .put("IDPersona", code.getString("IDPersona"))
                .put("delegantePersona", code.optString("delegantePersona"));
        JSONObject devices = s.getJSONObject("dispositivi");
        String device = p.getOrDefault("myId", "");
        boolean kiosk = "1".equals(p.get("kioskMode"));
        boolean otherCode = devices.has(device) && !devices.getString(device).equals(code.getString("codice"));
        if (ballot == null || (otherCode && !kiosk)) {
            return reply("OK", new JSONArray().put(row)).put("msg", "ESISTE");
        }
        if (!kiosk) devices.put(device, code.getString("codice"));
        return reply("OK", new JSONArray().put(row)).put("msg", "OK");
    }

    private static JSONObject getPersoneByCarica(String idCarica, boolean addCustom, String env) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject s : list(data, "sessions")) {
            if (!s.getString("Environment").equals(env)) continue;
            for (JSONObject c : list(s, "cariche")) {
                if (c.getString("IDCarica").equals(idCarica)) rows = new JSONArray(c.getJSONArray("candidati").toString());
            }
        }
        if (addCustom) {
            rows.put(new JSONObject().put("IDPersona", "-1").put("IDCarica_Persona", "-1").put("Sesso", "")
                    .put("Cognome", "[Capo non in elenco]").put("Nome", "").put("Gruppo", "").put("Zona", ""));
        }
        return reply("OK", rows);
    }

    /**
     * resVoti is "$$$<idCarica>|<idPersona>###<idCaricaPersona>###<nome>,..." per carica; a blank
     * ballot for a carica is "-1###-1###". The ballot (etichetta) must be an unused one of the session.
     */
    private static JSONObject registraVoti(JSONObject s, String etichetta, String resVoti) throws JSONException {
        boolean known = false;
        for (JSONObject c : list(s, "codici")) {
            known |= etichetta.equals(c.getString("etichetta")) || etichetta.equals(c.optString("etichettaDelegante"));
        }
        if (!known || etichetta.isEmpty() || s.getJSONObject("schede").has(etichetta)) return reply("OK", "NO");
        JSONObject scheda = new JSONObject();
        for (String block : resVoti.split("\\$\\$\\$")) {
            int bar = block.indexOf('|');
            if (bar < 0) continue;
            JSONArray voti = new JSONArray();
            for (String voto : block.substring(bar + 1).split(",")) {
                String[] f = voto.split("###", -1);
                if (f.length == 3 && !(f[0].equals("-1") && f[2].isEmpty())) {
                    voti.put(new JSONObject().put("IDPersona", f[0]).put("IDCarica_Persona", f[1]).put("Nome", f[2]));
                }
            }
            scheda.put(block.substring(0, bar), voti);
        }
        s.getJSONObject("schede").put(etichetta, scheda);
        return reply("OK", "OK");
    }

    private static JSONObject getQuesitiDaVotare(JSONObject s, String persona) throws JSONException {
        JSONObject member = member(s, persona);
        String delegante = member == null ? "" : member.optString("delegantePersona");
        JSONArray rows = new JSONArray();
        for (JSONObject q : list(s, "quesiti")) {
            if (!q.getBoolean("aperto")) continue;
            JSONObject voti = q.getJSONObject("voti");
            rows.put(new JSONObject().put("IDQuesito", q.get("IDQuesito")).put("Titolo", q.get("Titolo"))
                    .put("Descrizione", q.get("Descrizione")).put("votato", voti.optString(persona))
                    .put("votatoDelegato", delegante.isEmpty() ? "" : voti.optString(delegante)));
        }
        return reply("OK", rows);
    }

    private static JSONObject reply(String res, Object rows) throws JSONException {
        return new JSONObject().put("res", res).put("data", rows);
    }

    private static JSONObject session(String id, String env) {
        JSONObject s = session(id);
        return s != null && s.optString("Environment").equals(env) ? s : null;
    }

    private static JSONObject member(JSONObject s, String persona) throws JSONException {
        for (JSONObject c : list(s, "codici")) {
            if (c.getString("IDPersona").equals(persona)) return c;
        }
        return null;
    }

    private static JSONObject quesito(JSONObject s, String id) throws JSONException {
        for (JSONObject q : list(s, "quesiti")) {
            if (q.getString("IDQuesito").equals(id)) return q;
        }
        return null;
    }

    private static boolean has(JSONObject s, String key, String value) throws JSONException {
        JSONArray a = s.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) {
            if (a.getString(i).equals(value)) return true;
        }
        return false;
    }

    private static void add(JSONObject s, String key, String value) throws JSONException {
        if (!has(s, key, value)) s.getJSONArray(key).put(value);
    }

    /** The objects of the array under key; none when the holder is missing. */
    private static List<JSONObject> list(JSONObject holder, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = holder == null ? null : holder.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optJSONObject(i));
        }
        return out;
    }
}
