/**
 * Holds one parsed input line: its date text, its day-of-year, its operation name, the user, the
 * book and the school. Only from can change, and only lendBook sets it, to the lending school.
 */
public class Operation {
    private final String date;
    private final int day;
    private final String operation;
    private final String userId;
    private final String school;
    private final Book book;

    /**
     * Null for local loans; getOrigin and returnBook use it to send a copy back to its owner.
     */
    private String from;

    public Operation(String date, int day, String operation, String userId, Book book, String school) {
        this.date = date;
        this.day = day;
        this.operation = operation;
        // Prefixing the school keeps user numbers that repeat across schools distinct; 12 at
        // school X becomes "X-12".
        this.userId = school + "-" + userId;
        this.book = book;
        this.school = school;
        this.from = null;
    }

    public void setFrom(String from) {
        this.from = from;
    }


    public String getFrom() {
        return from;
    }


    public int getDay() {
        return day;
    }

    public String getDate() {
        return date;
    }

    public Book getBook() {
        return book;
    }

    public String getOperation() {
        return operation;
    }

    public String getUserId() {
        return userId;
    }

    public String getSchool() {
        return school;
    }
}
