// Stand-in for the app's content server (the HTTP_PATH and HTTP_LOGINLINK scripts of config.properties): answers from
// stubs/data/content.txt and from what the app has posted (test results, words to remember, points, daily records).
package stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

class ContentServer {

    private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
    /** Data records by kind (store, program, category, setgroup, lesson, word); field 0 is the kind. */
    private final Map<String, List<String[]>> records = new HashMap<>();
    /** Tests taken, by "user/set master/test type". */
    private final Map<String, Integer> trials = new HashMap<>();
    /** The user set master of the latest test, 0 when it was all right, by "user/set master/test type". */
    private final Map<String, Integer> latest = new HashMap<>();
    /** User set masters (id = index + 1): their wrong words as {user set details id, word id, set master id, done}. */
    private final List<List<int[]>> masters = new ArrayList<>();
    private final List<Map<String, String>> points = new ArrayList<>();
    private final List<Map<String, String>> dailyRecords = new ArrayList<>();
    private int detailCount;

    ContentServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] fields = line.split("\\|", -1);
                records.computeIfAbsent(fields[0], kind -> new ArrayList<>()).add(fields);
            }
        }
    }

    List<String[]> rows(String kind) {
        return records.getOrDefault(kind, List.of());
    }

    /** The reply to a script, null for a script this server doesn't have. */
    synchronized String answer(String path, String script, Map<String, String> params, String hostUrl) {
        switch (script) {
            case "getprograms.php":
                return programs(hostUrl + path.substring(0, path.lastIndexOf('/') + 1));
            case "categories_sets.php":
                String[] segments = path.split("/");
                return categoriesSets(segments[segments.length - 2]);
            case "getusersets.php":
                return userSets(params.get("CID"), params.get("UID"));
            case "getvocawords.php":
                return vocaWords(params.get("SetMasterID"));
            case "test_updatehistories.php":
                return String.valueOf(saveTest(params));
            case "wtr_getwords.php":
                return wordsToRemember(number(params.get("USMID")));
            case "wtr_updatehistories.php":
                return markDone(params);
            case "point_insert.php":
                return save(points, params, number(params.get("user_id")) > 0 && number(params.get("day_point")) >= 0);
            case "study_daily_insert.php":
                return save(dailyRecords, params, number(params.get("user_id")) > 0 && number(params.get("set_id")) > 0);
            default:
                return null;
        }
    }

    /** Each program's PHPURL is a folder of its own under the folder of getprograms.php. */
    private String programs(String folderUrl) {
        StringBuilder xml = new StringBuilder(XML + "<PROGS>\n");
        for (String[] program : rows("program")) {
            xml.append("<PROG ID=\"").append(program[1]).append("\" NAME=\"").append(escape(program[2]))
                    .append("\" PHPURL=\"").append(escape(folderUrl + program[1] + "/")).append("\"/>\n");
        }
        return xml.append("</PROGS>\n").toString();
    }

    private String categoriesSets(String programId) {
        StringBuilder xml = new StringBuilder(XML + "<CATEGORIESSETS>\n");
        List<String> categoryIds = new ArrayList<>();
        for (String[] category : rows("category")) {
            if (category[1].equals(programId)) {
                categoryIds.add(category[2]);
                xml.append("<CAT ID=\"").append(category[2]).append("\" PARENTID=\"").append(category[3]).append("\" TTL=\"")
                        .append(escape(category[4])).append("\" ODR=\"").append(category[5]).append("\"/>\n");
            }
        }
        for (String[] group : rows("setgroup")) {
            if (categoryIds.contains(group[1])) {
                xml.append("<SET ID=\"").append(group[2]).append("\" CATID=\"").append(group[1]).append("\" TTL=\"")
                        .append(escape(group[3])).append("\"/>\n");
            }
        }
        return xml.append("</CATEGORIESSETS>\n").toString();
    }

    /** The lessons of a set group, with the user's trial counts and TEST1/TEST2 while that test has words left. */
    private String userSets(String setGroupId, String userId) {
        StringBuilder xml = new StringBuilder(XML + "<USERSETS>\n");
        for (String[] lesson : rows("lesson")) {
            if (lesson[1].equals(setGroupId)) {
                String key = userId + "/" + lesson[2] + "/";
                xml.append("<SET ID=\"").append(lesson[2]).append("\" CATEGORYID=\"").append(lesson[1]).append("\" TITLE=\"")
                        .append(escape(lesson[3])).append("\" WORDS=\"").append(lesson[4].split(",").length)
                        .append("\" TEST1TRIALS=\"").append(trials.getOrDefault(key + 1, 0))
                        .append("\" TEST2TRIALS=\"").append(trials.getOrDefault(key + 2, 0)).append("\">\n");
                for (int type = 1; type <= 2; type++) {
                    int master = latest.getOrDefault(key + type, 0);
                    if (master > 0 && wordsLeft(master).size() > 0) {
                        xml.append("<TEST").append(type).append(" USERSETMASTERID=\"").append(master).append("\"/>\n");
                    }
                }
                xml.append("</SET>\n");
            }
        }
        return xml.append("</USERSETS>\n").toString();
    }

    private String vocaWords(String setMasterId) {
        StringBuilder xml = new StringBuilder(XML + "<VOCAWORDS>\n");
        String[] lesson = lesson(setMasterId);
        String[] wordIds = lesson == null ? new String[0] : lesson[4].split(",");
        for (int i = 0; i < wordIds.length; i++) {
            String[] word = word(wordIds[i]);
            xml.append("<WORD ID=\"").append(word[1]).append("\" EWORD=\"").append(escape(word[2]))
                    .append("\" SETDETAILSID=\"").append(Integer.parseInt(setMasterId) * 100 + i + 1)
                    .append("\" LEVEL=\"").append(word[6]).append("\">\n")
                    .append(element("EWORD", word[2])).append(element("KWORD", word[3])).append(element("POS", word[4]))
                    .append(element("PHONETIC", word[5])).append(element("MEANING", word[7]))
                    .append("<SENTENCE ID=\"").append(word[1]).append("\">").append(escape(word[8])).append("</SENTENCE>\n")
                    .append(element("AUDIO", word[2])).append("</WORD>\n");
        }
        return xml.append("</VOCAWORDS>\n").toString();
    }

    /**
     * test_updatehistories.php: Ans is "id,O,X,O|..." (TestType 1) or "id,O,X|..." (TestType 2), one row a word of the
     * lesson. The words with an X become a new user set master, whose id is the reply; 0 when all are right, -1 for
     * bad parameters.
     */
    private int saveTest(Map<String, String> params) {
        int userId = number(params.get("UserID"));
        int type = number(params.get("TestType"));
        String[] lesson = lesson(params.get("SetMasterID"));
        String answers = params.get("Ans");
        if (userId <= 0 || lesson == null || (type != 1 && type != 2) || number(params.get("TimeInSec")) < 0 || answers == null) {
            return -1;
        }
        List<String> lessonWords = Arrays.asList(lesson[4].split(","));
        List<int[]> wrong = new ArrayList<>();
        for (String row : answers.split("\\|")) {
            String[] fields = row.split(",");
            if (fields.length != (type == 1 ? 4 : 3) || !lessonWords.contains(fields[0])
                    || !String.join("", Arrays.copyOfRange(fields, 1, fields.length)).matches("[OX]+")) {
                return -1;
            }
            if (row.contains("X")) {
                wrong.add(new int[] {0, Integer.parseInt(fields[0]), Integer.parseInt(lesson[2]), 0});
            }
        }
        String key = userId + "/" + lesson[2] + "/" + type;
        trials.merge(key, 1, Integer::sum);
        if (wrong.isEmpty()) {
            latest.put(key, 0);
            return 0;
        }
        for (int[] detail : wrong) {
            detail[0] = ++detailCount;
        }
        masters.add(wrong);
        latest.put(key, masters.size());
        return masters.size();
    }

    private String wordsToRemember(int masterId) {
        StringBuilder xml = new StringBuilder(XML + "<WORDSTOREMEMBER>\n");
        for (int[] detail : wordsLeft(masterId)) {
            String[] word = word(String.valueOf(detail[1]));
            xml.append("<WORD ID=\"").append(detail[1]).append("\" SETMASTERID=\"").append(detail[2])
                    .append("\" USERSETDETAILSID=\"").append(detail[0]).append("\" STATUS=\"0\">\n")
                    .append(element("EWORD", word[2])).append(element("KWORD", word[3])).append(element("MEANING", word[7]))
                    .append(element("AUDIO", word[2])).append(element("POS", word[4])).append("</WORD>\n");
        }
        return xml.append("</WORDSTOREMEMBER>\n").toString();
    }

    /** wtr_updatehistories.php: 1 when the word (UserSetDetailsID, DicID) of that user set master is marked done. */
    private String markDone(Map<String, String> params) {
        for (int[] detail : wordsLeft(number(params.get("UserSetMasterID")))) {
            if (detail[0] == number(params.get("UserSetDetailsID")) && detail[1] == number(params.get("DicID"))) {
                detail[3] = 1;
                return "1";
            }
        }
        return "0";
    }

    /** Keeps a valid record; the reply is its number, 0 when it is refused. */
    private static String save(List<Map<String, String>> saved, Map<String, String> params, boolean valid) {
        if (!valid) {
            return "0";
        }
        saved.add(params);
        return String.valueOf(saved.size());
    }

    private List<int[]> wordsLeft(int masterId) {
        List<int[]> left = new ArrayList<>();
        if (masterId >= 1 && masterId <= masters.size()) {
            for (int[] detail : masters.get(masterId - 1)) {
                if (detail[3] == 0) {
                    left.add(detail);
                }
            }
        }
        return left;
    }

    private String[] lesson(String setMasterId) {
        return find("lesson", 2, setMasterId);
    }

    private String[] word(String id) {
        return find("word", 1, id);
    }

    private String[] find(String kind, int idField, String id) {
        for (String[] row : rows(kind)) {
            if (row[idField].equals(id)) {
                return row;
            }
        }
        return null;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String element(String name, String text) {
        return "<" + name + ">" + escape(text) + "</" + name + ">\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
