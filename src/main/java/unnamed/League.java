/*
 * Names a league with an id and a file path; toString returns the name, so the name is what any
 * list shows.
 */
package unnamed;

public final class League {

    public String name;
    public int id;
    public String path;
    public TeamStats detail;

    public League(String s, String filePath, int number) {
        name = s;
        path = filePath;
        id = number;
    }

    public String toString() {
        return name;
    }
}
