/*
 * Stand-in for the app's REST server (Utils.getBaseUrl(): santoterco/...) and for its version
 * server (rest.php), which cannot be had here. It keeps users, prayer requests, private messages,
 * blocks and pictures in memory and answers each call that the app makes from what was sent to
 * it. Its current app version and its offer come from its settings (servidor.properties).
 *
 * The app's addresses are fixed names, so the app reaches this server through the JVM's HTTP
 * proxy settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<porta>. The request lines then
 * carry whole addresses, of which only the path counts here.
 *
 * Start: mvn -q compile exec:java [-Dexec.args=<settings file>]
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorStub implements HttpHandler {

    private static final Gson GSON = new Gson();
    private static final Type MAPA = new TypeToken<Map<String, Object>>() { }.getType();
    private static final Pattern NUMERO = Pattern.compile("/(\\d+)(?=/|$)");
    private static final String[] CAMPOS_USUARIO =
            {"nome", "senha", "cidade", "estado", "pais", "email", "idFacebook", "devotoDe", "token"};

    private final Properties mConfig;
    private final Map<Integer, Map<String, Object>> mUsuarios = new LinkedHashMap<>();
    /** Prayer requests, newest first. */
    private final Map<Integer, Map<String, Object>> mPedidos = new TreeMap<>(Collections.reverseOrder());
    private final List<Map<String, Object>> mMensagens = new ArrayList<>();
    /** "usuarioId:bloqueadoId" pairs. */
    private final Set<String> mBloqueios = new LinkedHashSet<>();
    private final Map<String, byte[]> mFotos = new HashMap<>();
    /** The pushes asked for: what each one carries, in order. */
    private final List<Map<String, Object>> mPushes = Collections.synchronizedList(new ArrayList<>());
    private int mUltimoId;
    private HttpServer mServidor;

    public ServidorStub(Properties config) {
        mConfig = config;
    }

    public static void main(String[] args) throws IOException {
        Properties config = new Properties();
        try (Reader leitor = Files.newBufferedReader(
                Paths.get(args.length > 0 ? args[0] : "stubs/servidor/servidor.properties"))) {
            config.load(leitor);
        }
        int porta = new ServidorStub(config).inicia();
        System.out.println("Servidor no ar: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + porta);
    }

    /**
     * Listens on this machine at the settings' "porta" (0: any free port) and returns the port.
     */
    public int inicia() throws IOException {
        int porta = Integer.parseInt(mConfig.getProperty("porta", "0"));
        mServidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        mServidor.createContext("/", this);
        mServidor.setExecutor(Executors.newCachedThreadPool());
        mServidor.start();
        return mServidor.getAddress().getPort();
    }

    public void para() {
        mServidor.stop(0);
    }

    public List<Map<String, Object>> getPushes() {
        return mPushes;
    }

    @Override
    public void handle(HttpExchange troca) throws IOException {
        Object[] resposta;
        try {
            synchronized (this) {
                resposta = atende(troca);
            }
        } catch (RuntimeException e) {
            resposta = new Object[] {400, null};
        }
        int status = (Integer) resposta[0];
        byte[] corpo = resposta[1] instanceof byte[] ? (byte[]) resposta[1]
                : resposta[1] == null ? new byte[0] : GSON.toJson(resposta[1]).getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type",
                resposta[1] instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        troca.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }

    /**
     * Returns {status, body}: a byte[] body goes as a picture, null as no body, anything else as
     * JSON ("null" included, as a JSON null).
     */
    private Object[] atende(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getPath();
        List<Integer> ids = new ArrayList<>();
        Matcher numero = NUMERO.matcher(caminho);
        while (numero.find()) {
            ids.add(Integer.parseInt(numero.group(1)));
        }
        String rota = troca.getRequestMethod() + " " + NUMERO.matcher(caminho).replaceAll("/#");
        Map<String, Object> corpo = leCorpo(troca);

        if (rota.startsWith("GET /santoterco/images/")) {
            byte[] foto = mFotos.get(caminho.substring("/santoterco/images/".length()).replaceAll("\\.png$", ""));
            return foto == null ? new Object[] {404, null} : new Object[] {200, foto};
        }
        switch (rota) {
            case "GET /rest.php":
                if (!troca.getRequestURI().getQuery().matches("action=getVersion(ById&.*|s)")) {
                    return new Object[] {400, null};
                }
                Map<String, Object> versao = new LinkedHashMap<>();
                versao.put("id", 1);
                versao.put("value", Integer.parseInt(mConfig.getProperty("versao", "1")));
                return ok(Collections.singletonList(versao));
            case "GET /santoterco/offer":
                return ok(oferta(troca.getRequestHeaders().getFirst("Host")));
            case "GET /santoterco/offer/imagem.png":
                return new Object[] {200, Files.readAllBytes(Paths.get(mConfig.getProperty("oferta.imagem")))};

            case "POST /santoterco/users":
                return ok(criaUsuario(corpo));
            case "GET /santoterco/users/#":
                return resposta(publico(mUsuarios.get(ids.get(0))));
            case "PUT /santoterco/users/#":
                return resposta(alteraUsuario(ids.get(0), corpo));
            case "POST /santoterco/users/login":
                return resposta(publico(login(corpo)));
            case "POST /santoterco/users/sendemail":
                // There is no mail here to send the password with: the address is only checked.
                return resposta(publico(porEmail(texto(corpo, "email"))));

            case "GET /santoterco/msgpb":
                return ok(pedidos(null));
            case "GET /santoterco/msgpb/user/#":
                return ok(pedidos(ids.get(0)));
            case "POST /santoterco/msgpb":
                return ok(criaPedido(corpo));
            case "PUT /santoterco/msgpb/#":
                Map<String, Object> pedido = mPedidos.get(ids.get(0));
                if (pedido != null) {
                    pedido.put("rezeiPorVc", inteiro(pedido.get("rezeiPorVc")) + 1);
                }
                return resposta(comRemetente(pedido, "tblUsuarioUsuId"));
            case "DELETE /santoterco/msgpb/delete/#":
                return mPedidos.remove(ids.get(0)) == null ? new Object[] {404, null} : ok("excluido");
            case "POST /santoterco/msgpb/sendGcm":
                mPushes.add(corpo);
                return ok("enviado a " + dispositivos(inteiro(corpo.get("tblUsuarioUsuId")), false) + " dispositivo(s)");

            case "POST /santoterco/msgrv":
                return ok(criaMensagem(corpo));
            case "POST /santoterco/msgrvGcm":
                mPushes.add(corpo);
                return ok("enviado a " + dispositivos(inteiro(corpo.get("tblUsuarioUsuId")), true) + " dispositivo(s)");

            case "POST /santoterco/blockedusers":
                Map<String, Object> bloqueado = mUsuarios.get(inteiro(corpo.get("usuBloqueadoId")));
                if (bloqueado != null) {
                    mBloqueios.add(corpo.get("usuarioId") + ":" + corpo.get("usuBloqueadoId"));
                }
                return resposta(publico(bloqueado));
            case "GET /santoterco/blockedusers/#":
                List<Map<String, Object>> bloqueados = new ArrayList<>();
                for (String par : mBloqueios) {
                    if (par.startsWith(ids.get(0) + ":")) {
                        bloqueados.add(publico(mUsuarios.get(Integer.parseInt(par.split(":")[1]))));
                    }
                }
                return ok(bloqueados);
            case "DELETE /santoterco/blockedusers/#/#":
                return mBloqueios.remove(ids.get(0) + ":" + ids.get(1))
                        ? ok(publico(mUsuarios.get(ids.get(1)))) : new Object[] {404, null};
            default:
                return new Object[] {404, null};
        }
    }

    private static Object[] ok(Object corpo) {
        return new Object[] {200, corpo};
    }

    /**
     * 404 when the thing asked for does not exist.
     */
    private static Object[] resposta(Object corpo) {
        return corpo == null ? new Object[] {404, null} : ok(corpo);
    }

    /**
     * Without an offer in the settings, the answer is a JSON null.
     */
    private Object oferta(String host) {
        if (mConfig.getProperty("oferta.url") == null) {
            return JsonNull.INSTANCE;
        }
        Map<String, Object> oferta = new LinkedHashMap<>();
        oferta.put("image", "http://" + host + "/santoterco/offer/imagem.png");
        oferta.put("urlProduct", mConfig.getProperty("oferta.url"));
        return oferta;
    }

    /**
     * A taken email answers, as the database would, with its error in the name.
     */
    private Map<String, Object> criaUsuario(Map<String, Object> corpo) {
        String email = texto(corpo, "email");
        if (porEmail(email) != null) {
            Map<String, Object> erro = new LinkedHashMap<>();
            erro.put("id", 0);
            erro.put("nome", "Duplicate entry '" + email + "' for key 'email'");
            return erro;
        }
        Map<String, Object> usuario = new LinkedHashMap<>();
        usuario.put("id", ++mUltimoId);
        for (String campo : CAMPOS_USUARIO) {
            usuario.put(campo, texto(corpo, campo));
        }
        mUsuarios.put(mUltimoId, usuario);
        return publico(usuario);
    }

    /**
     * Changes only the fields sent; a picture sent is stored under the user's email.
     */
    private Map<String, Object> alteraUsuario(int id, Map<String, Object> corpo) {
        Map<String, Object> usuario = mUsuarios.get(id);
        if (usuario == null) {
            return null;
        }
        for (String campo : CAMPOS_USUARIO) {
            if (corpo.get(campo) != null && !campo.equals("email")) {
                usuario.put(campo, corpo.get(campo));
            }
        }
        if (corpo.get("foto") instanceof List) {
            List<?> numeros = (List<?>) corpo.get("foto");
            byte[] foto = new byte[numeros.size()];
            for (int i = 0; i < foto.length; i++) {
                foto[i] = ((Number) numeros.get(i)).byteValue();
            }
            mFotos.put((String) usuario.get("email"), foto);
        }
        return publico(usuario);
    }

    private Map<String, Object> login(Map<String, Object> corpo) {
        String idFacebook = texto(corpo, "idFacebook");
        for (Map<String, Object> usuario : mUsuarios.values()) {
            if (idFacebook.isEmpty() ? usuario.get("email").equals(texto(corpo, "email"))
                    && usuario.get("senha").equals(texto(corpo, "senha")) : idFacebook.equals(usuario.get("idFacebook"))) {
                return usuario;
            }
        }
        return null;
    }

    private Map<String, Object> porEmail(String email) {
        for (Map<String, Object> usuario : mUsuarios.values()) {
            if (usuario.get("email").equals(email)) {
                return usuario;
            }
        }
        return null;
    }

    /**
     * A user as others may see it: without the password and the push token.
     */
    private static Map<String, Object> publico(Map<String, Object> usuario) {
        if (usuario == null) {
            return null;
        }
        Map<String, Object> copia = new LinkedHashMap<>(usuario);
        copia.remove("senha");
        copia.remove("token");
        return copia;
    }

    private List<Map<String, Object>> pedidos(Integer usuarioId) {
        List<Map<String, Object>> lista = new ArrayList<>();
        for (Map<String, Object> pedido : mPedidos.values()) {
            if (usuarioId == null || usuarioId.equals(pedido.get("tblUsuarioUsuId"))) {
                lista.add(comRemetente(pedido, "tblUsuarioUsuId"));
            }
        }
        return lista;
    }

    private Map<String, Object> criaPedido(Map<String, Object> corpo) {
        Map<String, Object> pedido = new LinkedHashMap<>();
        pedido.put("msgpbId", ++mUltimoId);
        pedido.put("msgpbData", agora());
        pedido.put("msgpbMsg", texto(corpo, "msgpbMsg"));
        pedido.put("tblUsuarioUsuId", inteiro(corpo.get("tblUsuarioUsuId")));
        pedido.put("rezeiPorVc", 0);
        mPedidos.put(mUltimoId, pedido);
        return comRemetente(pedido, "tblUsuarioUsuId");
    }

    /**
     * A message to someone who blocked the sender is not kept: the reply says so instead.
     */
    private Map<String, Object> criaMensagem(Map<String, Object> corpo) {
        Map<String, Object> mensagem = new LinkedHashMap<>();
        int receptor = inteiro(corpo.get("tblUsuarioUsuId"));
        int remetente = inteiro(corpo.get("msgrvSenderId"));
        mensagem.put("msgrvData", agora());
        mensagem.put("tblUsuarioUsuId", receptor);
        mensagem.put("msgrvSenderId", remetente);
        if (mBloqueios.contains(receptor + ":" + remetente)) {
            mensagem.put("msgrvMsg", "Mensagem não enviada: você foi bloqueado por este usuário");
            return mensagem;
        }
        mensagem.put("msgrvId", ++mUltimoId);
        mensagem.put("msgrvMsg", texto(corpo, "msgrvMsg"));
        mMensagens.add(mensagem);
        return comRemetente(mensagem, "msgrvSenderId");
    }

    /**
     * The message with its sender's profile, whose id is under campoUsuario.
     */
    private Map<String, Object> comRemetente(Map<String, Object> mensagem, String campoUsuario) {
        if (mensagem == null) {
            return null;
        }
        Map<String, Object> copia = new LinkedHashMap<>(mensagem);
        Map<String, Object> usuario = mUsuarios.get(inteiro(mensagem.get(campoUsuario)));
        if (usuario != null) {
            for (String campo : new String[] {"nome", "cidade", "estado", "pais", "email", "devotoDe"}) {
                copia.put(campo, usuario.get(campo));
            }
        }
        return copia;
    }

    /**
     * How many devices a push would reach: the receiver's, or everyone's but the sender's. There
     * is no push service here to hand it to.
     */
    private int dispositivos(int usuarioId, boolean soEle) {
        int total = 0;
        for (Map<String, Object> usuario : mUsuarios.values()) {
            boolean alvo = soEle == (usuarioId == inteiro(usuario.get("id")));
            if (alvo && !texto(usuario, "token").isEmpty()) {
                total++;
            }
        }
        return total;
    }

    private static Map<String, Object> leCorpo(HttpExchange troca) throws IOException {
        String texto = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String tipo = troca.getRequestHeaders().getFirst("Content-Type");
        Map<String, Object> corpo = new HashMap<>();
        if (tipo != null && tipo.startsWith("application/x-www-form-urlencoded")) {
            for (String par : texto.split("&")) {
                String[] chaveValor = par.split("=", 2);
                corpo.put(chaveValor[0], URLDecoder.decode(chaveValor.length > 1 ? chaveValor[1] : "", "UTF-8"));
            }
        } else if (!texto.isEmpty()) {
            corpo = GSON.fromJson(texto, MAPA);
        }
        return corpo;
    }

    private static String texto(Map<String, Object> mapa, String campo) {
        Object valor = mapa.get(campo);
        return valor == null ? "" : valor.toString();
    }

    private static int inteiro(Object valor) {
        return valor instanceof Number ? ((Number) valor).intValue() : Integer.parseInt(String.valueOf(valor));
    }

    private static String agora() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
