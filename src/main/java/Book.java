import java.util.Objects;

/**
 * One title of a school's stock: its type letter and id, the number of copies on the shelf and
 * its flags.
 */
public class Book {
    private final char type;
    private final int id;
    private int number;
    /**
     * Only an open title is lent to users of other schools.
     */
    private boolean open;
    private boolean smeared;
    /**
     * The school a returned copy goes back to, and null until set.
     */
    private String from;

    public Book(char type, int id) {
        this.type = type;
        this.id = id;
        this.number = 0;
        this.open = true;
        this.smeared = false;
        this.from = null;
    }

    public char getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void addNumber(int number) {
        this.number += number;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isSmeared() {
        return smeared;
    }

    public void setSmeared(boolean smeared) {
        this.smeared = smeared;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * The name as the input writes it, such as B-0001.
     */
    @Override
    public String toString() {
        return String.format("%c-%04d", type, id);
    }

    /**
     * Two books are the same title when type and id match, whatever their count or flags.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Book)) return false;
        Book book = (Book) o;
        return type == book.type && id == book.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id);
    }
}
