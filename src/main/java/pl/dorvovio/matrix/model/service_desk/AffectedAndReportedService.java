/*
 * Data holder for a catalog service, filled through setters. compareTo is its only logic and reads
 * just the name, so two services with equal names but different ids compare as 0.
 */
package pl.dorvovio.matrix.model.service_desk;

import pl.dorvovio.matrix.model.Model;

/**
 * A catalog service an incident can be reported for or can affect. Services sort by name, ignoring
 * case; a service without a name comes first.
 */
public class AffectedAndReportedService extends Model implements Comparable<AffectedAndReportedService> {

    private String id;
    private String name;
    /**
     * The service number shown in brackets after the name.
     */
    private String articleID;
    private String description;
    private String sspImagePath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArticleID() {
        return articleID;
    }

    public void setArticleID(String articleID) {
        this.articleID = articleID;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSspImagePath(String sspImagePath) {
        this.sspImagePath = sspImagePath;
    }

    @Override
    public int compareTo(AffectedAndReportedService another) {
        // A null name becomes an empty string, which sorts before any non-empty name. For example,
        // null against "Email" compares "" with "Email" and returns a negative number.
        String lhs = name == null ? "" : name;
        String rhs = another.name == null ? "" : another.name;
        // compareToIgnoreCase makes "email" and "Email" compare as 0. It compares character by
        // character, not by locale collation.
        return lhs.compareToIgnoreCase(rhs);
    }
}
