package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Stand-in for file storage: Qiniu cloud storage as the real com.qiniu:qiniu-android-sdk 7.3.15 calls it
 * (no zone configured, so it asks https://uc.qbox.me/v2/query for the upload host, which is answered with
 * upload.qiniup.com; then a multipart form POST to http://upload.qiniup.com/ for small files, or
 * mkblk/bput/mkfile for files above the resumable threshold), and the node upload path upload/uploadfile.
 * Bytes live in memory; every stored file is served back by a GET of "/" + its key on any host
 * (http://media.chatapp.example/KEY, http://files.example/KEY, http://remote.example/KEY, ...).
 */
public class FileStore {

    static final String UP_HOST = "upload.qiniup.com";

    private final StubServer server;
    /** Blocks of resumable uploads by ctx. */
    private final Map<String, ByteArrayOutputStream> blocks = new LinkedHashMap<>();
    private int nextId = 1;

    private FileStore(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        FileStore store = new FileStore(server);
        server.route("v2/query", r -> {
            String tag = "{\"main\":[\"" + UP_HOST + "\"]}";
            return "{\"ttl\":86400,\"io\":{\"src\":{\"main\":[\"" + UP_HOST + "\"]}},\"up\":{\"acc\":" + tag
                    + ",\"src\":" + tag + ",\"old_acc\":" + tag + ",\"old_src\":" + tag + "}}";
        });
        // 表单上传：POST / ，字段 token、key、file（及可选 crc32、x:*）
        server.route("", r -> {
            Map<String, Part> form = multipart(r);
            Part file = form.get("file");
            if (!"POST".equals(r.method) || file == null || form.get("token") == null) {
                return null;
            }
            JSONObject policy = policy(form.get("token").text());
            String key = form.containsKey("key") ? form.get("key").text() : scopeKey(policy);
            return store.qiniuPut(policy, key, file.filename, file.bytes);
        });
        server.route("mkblk/*", r -> store.block(null, r.body));
        server.route("key/*", r -> {
            // /mkfile/<size>[/mimeType/<b64>][/fname/<b64>]/key/<b64>，正文为各块 ctx，以逗号分隔
            String[] parts = r.path.split("/");
            Map<String, String> named = new LinkedHashMap<>();
            for (int i = 3; i + 1 < parts.length; i += 2) {
                named.put(parts[i], new String(Base64.getUrlDecoder().decode(parts[i + 1]), StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            synchronized (store) {
                for (String ctx : new String(r.body, StandardCharsets.UTF_8).split(",")) {
                    all.write(store.blocks.remove(ctx).toByteArray());
                }
            }
            // 请求头里的上传凭证读不到，按无 returnBody 作答
            return store.qiniuPut(new JSONObject(), named.get("key"), named.get("fname"), all.toByteArray());
        });
        server.route("upload/uploadfile", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            for (Map.Entry<String, Part> e : multipart(r).entrySet()) {
                if (e.getValue().filename != null) {
                    String key;
                    synchronized (store) {
                        key = "upload/" + (store.nextId++) + "/" + e.getValue().filename;
                    }
                    store.put(key, e.getValue().bytes);
                    data.put(e.getKey(), key);
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("ResponseCode", data.isEmpty() ? 10009 : 10000);
            reply.put("ResponseMessage", data.isEmpty() ? "没有文件" : "上传成功");
            reply.put("ResponseData", data);
            return reply;
        });
    }

    /** Keeps the bytes under key and serves them on GET /key (the key's URL-path form too). */
    void put(String key, byte[] bytes) throws Exception {
        StubServer.Route get = r -> bytes;
        server.route(key, get);
        String path = new URI(null, null, "/" + key, null).getRawPath().substring(1);
        server.route(path, get);
    }

    /** Stores a Qiniu upload and answers the token's returnBody, or {"hash","key"} without one. */
    private Object qiniuPut(JSONObject policy, String key, String fname, byte[] bytes) throws Exception {
        String hash = etag(bytes);
        if (key == null) {
            key = hash;
        }
        put(key, bytes);
        String body = policy.getString("returnBody");
        if (body == null) {
            body = "{\"hash\":$(etag),\"key\":$(key)}";
        }
        return body.replace("$(etag)", JSON.toJSONString(hash)).replace("$(hash)", JSON.toJSONString(hash))
                .replace("$(key)", JSON.toJSONString(key)).replace("$(fname)", JSON.toJSONString(fname == null ? key : fname))
                .replace("$(fsize)", String.valueOf(bytes.length));
    }

    /** mkblk (ctx null) or bput: appends the chunk and answers the block's ctx and the chunk's crc32. */
    private synchronized Object block(String ctx, byte[] chunk) {
        if (ctx == null) {
            ctx = "qnblk" + (nextId++);
            blocks.put(ctx, new ByteArrayOutputStream());
            final String own = ctx;
            server.route(ctx + "/*", r -> block(own, r.body));
        }
        ByteArrayOutputStream block = blocks.get(ctx);
        block.write(chunk, 0, chunk.length);
        CRC32 crc = new CRC32();
        crc.update(chunk);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ctx", ctx);
        reply.put("checksum", "");
        reply.put("crc32", crc.getValue());
        reply.put("offset", block.size());
        reply.put("host", "http://" + UP_HOST);
        reply.put("expired_at", System.currentTimeMillis() / 1000 + 86400);
        return reply;
    }

    /** The put policy (JSON) inside an upload token "ak:sign:base64(policy)". */
    private static JSONObject policy(String token) {
        String data = token.substring(token.lastIndexOf(':') + 1);
        return JSON.parseObject(new String(Base64.getUrlDecoder().decode(data), StandardCharsets.UTF_8));
    }

    private static String scopeKey(JSONObject policy) {
        String scope = policy.getString("scope");
        return scope.contains(":") ? scope.substring(scope.indexOf(':') + 1) : null;
    }

    /** Qiniu's etag: url-safe base64 of 0x16 + sha1 (one 4 MB block) or 0x96 + sha1 of the blocks' sha1s. */
    static String etag(byte[] data) throws Exception {
        int block = 4 * 1024 * 1024;
        ByteArrayOutputStream sums = new ByteArrayOutputStream();
        for (int i = 0; i < Math.max(1, (data.length + block - 1) / block); i++) {
            sums.write(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i * block, Math.min(data.length, (i + 1) * block))));
        }
        byte[] sha = sums.size() == 20 ? sums.toByteArray() : MessageDigest.getInstance("SHA-1").digest(sums.toByteArray());
        byte[] out = new byte[21];
        out[0] = (byte) (sums.size() == 20 ? 0x16 : 0x96);
        System.arraycopy(sha, 0, out, 1, 20);
        return Base64.getUrlEncoder().encodeToString(out);
    }

    /** One field of a multipart/form-data body. */
    static class Part {
        String filename;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** The fields of a multipart/form-data body by name (empty for any other body). */
    static Map<String, Part> multipart(StubServer.Request r) {
        Map<String, Part> parts = new LinkedHashMap<>();
        int b = r.contentType.indexOf("boundary=");
        if (!r.contentType.startsWith("multipart/form-data") || b < 0) {
            return parts;
        }
        byte[] delimiter = ("\r\n--" + r.contentType.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = new byte[r.body.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(r.body, 0, body, 2, r.body.length);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headStart = at + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delimiter, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Part part = new Part();
            part.bytes = Arrays.copyOfRange(body, headEnd + 4, next);
            part.filename = attribute(head, "filename");
            parts.put(attribute(head, "name"), part);
            at = next;
        }
        return parts;
    }

    private static String attribute(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
