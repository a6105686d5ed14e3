/*
 * Reads standard input in order: a school count, then for each school a "name count" line followed
 * by that many book lines, then an operation count and the operation lines. Every library gets the
 * same outBooks list so that loans are visible across schools. It then builds a Controller, passes
 * it the operations in input order, and starts it.
 */
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Parser {
    private final Pattern schoolPattern = Pattern.compile("(\\w+) ([0-9]+)");
    /**
     * Groups: type letter, id, optional copy count, optional open flag; "C-12 2 N" gives type C,
     * id 12, 2 copies, not open.
     */
    private final Pattern bookPattern = Pattern.compile("([A-Z])-([0-9]+)( ([0-9]+))?( [NY])?");
    /**
     * Groups: bracketed date, school word, user number, lower-case operation name, and the book
     * text that parseBook then parses.
     */
    private final Pattern opPattern = Pattern.compile("(\\[[0-9-]+]) (\\w+)-([0-9]+) ([a-z]+) (\\S+)");
    private final ArrayList<Library> libraries;


    public Parser() {
        this.libraries = new ArrayList<>();
    }

    public void run() {
        Scanner scanner = new Scanner(System.in);
        int schoolNum = Integer.parseInt(scanner.nextLine());
        ArrayList<Operation> outBooks = new ArrayList<>();
        for (int i = 0; i < schoolNum; i++) {
            String input = scanner.nextLine();
            Matcher matcher = schoolPattern.matcher(input);
            // A school line that does not match is skipped without reading its book lines, so the
            // following lines would be read as the next school.
            if (matcher.find()) {
                String school = matcher.group(1);
                Library library = new Library(school,outBooks);

                libraries.add(library);
                int bookNum = Integer.parseInt(matcher.group(2));
                for (int j = 0; j < bookNum; j++) {
                    String bookStr = scanner.nextLine();
                    Book book = parseBook(bookStr);
                    library.addBook(book);
                }
            }
        }
        int opNum = Integer.parseInt(scanner.nextLine());
        Controller controller = new Controller(libraries,outBooks);
        for (int i = 0; i < opNum; i++) {
            String input = scanner.nextLine();
            Matcher matcher = opPattern.matcher(input);
            if (!matcher.find()) {
                // Stops at the first malformed operation line without running the controller.
                System.out.println("Wrong Order Format!");
                return;
            }
            String date = matcher.group(1);
            // Gives -1 when the date text lacks month and day numbers.
            int day = DateCal.dateToDay(date);
            String user = matcher.group(3);
            String school = matcher.group(2);
            String op = matcher.group(4);

            Book book = parseBook(matcher.group(5));
            Operation operation = new Operation(date, day, op, user, book,school);
            controller.addOperation(operation);
        }

        controller.run();
    }

    /**
     * Returns null, after printing a message, when no book pattern is found. The open flag is read
     * only when a count is present, and only " N" marks the book as not open.
     */
    public Book parseBook(String input) {
        Book book = null;
        Matcher matcher = bookPattern.matcher(input);
        if (matcher.find()) {
            char type = matcher.group(1).charAt(0);
            int id = Integer.parseInt(matcher.group(2));
            book = new Book(type, id);
            if (matcher.group(4) != null) {
                book.setNumber(Integer.parseInt(matcher.group(4)));
                if (" N".equals(matcher.group(5))) {
                    book.setOpen(false);
                }
            }
        } else {
            System.out.println("Wrong Book Format!");
        }
        return book;
    }
}
