package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Part of the server replacement. The server's state: named tables of JSON records, seeded from stubs/server/data/*.json. */
public class State {
    private final Map<String, JSONArray> tables = new LinkedHashMap<>();

    static State load() throws IOException {
        State state = new State();
        File dir = dataDir();
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no seed data in " + dir.getAbsolutePath());
        }
        for (File file : files) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            JSONObject seed = JSON.parseObject(text, Feature.OrderedField);
            for (String name : seed.keySet()) {
                state.table(name).addAll(seed.getJSONArray(name));
            }
        }
        return state;
    }

    /** The folder of the seed data. */
    static File dataDir() {
        return new File(System.getProperty("coppercity.data", "stubs/server/data"));
    }

    public JSONArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JSONArray());
    }

    public JSONObject find(String table, String field, Object value) {
        for (Object row : table(table)) {
            JSONObject record = (JSONObject) row;
            if (value != null && String.valueOf(value).equals(record.getString(field))) {
                return record;
            }
        }
        return null;
    }

    public List<JSONObject> where(String table, Predicate<JSONObject> test) {
        List<JSONObject> found = new ArrayList<>();
        for (Object row : table(table)) {
            if (test.test((JSONObject) row)) {
                found.add((JSONObject) row);
            }
        }
        return found;
    }

    /** Adds the record with the next free integer id and returns it. */
    public JSONObject insert(String table, JSONObject record) {
        int max = 0;
        for (Object row : table(table)) {
            max = Math.max(max, ((JSONObject) row).getIntValue("id"));
        }
        record.put("id", max + 1);
        table(table).add(record);
        return record;
    }

    /** One page of rows: page counts from 1. */
    public static <T> List<T> page(List<T> rows, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }
}
