/*
 * Runs a day-by-day simulation over all libraries, from day 1 until either no operations remain or
 * day 366 is reached. Each day it first reports and hands over copies that other schools lent the
 * day before, and shelves copies returned from elsewhere. On days 1, 4, 7 and so on it also
 * arranges books and serves waiting orders, and then it processes the operations dated up to
 * today. Libraries call back through setNoBook and getSchool. noBook is a one-shot flag:
 * Library.dealToday sets it, and dealToday here reads it and clears it.
 */
import java.util.ArrayList;

public class Controller {
    private final ArrayList<Library> libraries;
    private final ArrayList<Operation> operations;
    private   int currentDay;
    /**
     * Set to true by a library when a permitted borrow finds no copy on its own shelf; dealToday
     * resets it after handling that one operation, so it never carries over to the next operation.
     */
    private boolean noBook;
    private final ArrayList<Operation> outBooks;


    public Controller(ArrayList<Library> libraries,ArrayList<Operation> outBooks) {
        this.libraries = libraries;
        this.operations = new ArrayList<>();
        this.outBooks = outBooks;
    }


    /**
     * Operations are kept in call order; dealToday stops at the first one dated after today, so
     * they must arrive in nondecreasing day order.
     */
    public void addOperation(Operation operation) {
        operations.add(operation);
    }

    /**
     * Each library must know its controller before any operation runs, because borrowing,
     * returning and lending call back into it.
     */
    public void run() {
        for (Library library:libraries){
            library.setController(this);
        }
        currentDay = 1;
        while (true) {
            if (operations.isEmpty()){
                break;
            }
            // Day 365 is the last day that can be printed as a date within one non-leap year.
            if (currentDay==366) {
                break;
            }

            // Every library's day is set before any of them prints, because handLentBooks in the
            // next loop stamps its output with that day.
            for (Library library : libraries) {
                library.setCurrentDay(currentDay);
                for (Operation lentBook : library.getLentBooks()) {
                    System.out.println(DateCal.dayToDate(currentDay) + " " +
                            lentBook.getFrom() + "-" + lentBook.getBook() + " got received by purchasing department in "
                            + library.getSchool());
                }

            }




            // Books returned here through another school yesterday go back on the shelf before
            // today's requests. Each returned copy adds one to the stored entry.
            for (Library library : libraries) {
                // Loans queued into lentBooks by another school's lendBook on the previous day are
                // delivered here, before today's requests.
                library.handLentBooks();
                for (Book book : library.getReturnedBooks()) {
                    //returned book
                    library.getBook(book).addNumber(1);
                    System.out.println(DateCal.dayToDate(currentDay) + " " +
                            book.getFrom() + "-" + book + " got received by purchasing department in "+library.getSchool());

                }
                // Clearing stops a copy from being added again the next day.
                library.getReturnedBooks().clear();

            }

            // every three days: arrange the books, then serve waiting orders
            if ((currentDay - 1)%3 == 0) {
                // (currentDay - 1) % 3 == 0 holds for day 1 (0 % 3), day 4 and day 7, but not for
                // day 3 (2 % 3).
                sortBook();
                dealWait();
            }

            //user operate
            dealToday();
            // Operations for this day were removed at the end of dealToday, so the loop ends once
            // every input day has passed.
            currentDay++;
        }
    }

    /**
     * Linear match on the school name; returns null when no library has it, and dealToday calls
     * methods on the result without a check, so every operation's school must be one of the parsed
     * schools.
     */
    public Library getSchool(String school) {
        for (Library library: libraries){
            if (library.getSchool().equals(school)){
                return library;
            }
        }
        return null;
    }

    /**
     * Every library adds back its repaired and returned copies and its purchases before the single
     * arranging message is printed.
     */
    public void sortBook(){
        for (Library library : libraries) {
            library.sortBook();
        }
        System.out.println(DateCal.dayToDate(currentDay) + " " +
                "arranging librarian arranged all the books");
    }


    public void dealWait(){
        for (Library library : libraries) {
            library.dealWait();
        }
    }

    /**
     * Works in four phases: apply each operation due today, drop interschool requests whose lender
     * has run out, place orders for books that no school can lend, then have lenders ship and
     * report returns bound for other schools.
     */
    public void dealToday(){

        // notFound holds requests with no copy at the user's school. orders limits each user to
        // three orders placed today.
        ArrayList<Operation> notFound = new ArrayList<>();
        ArrayList<Operation> orders = new ArrayList<>();

        // Earlier days were already removed, so this visits exactly the operations dated today (or
        // earlier if days were skipped) until the first future one.
        for (Operation operation : operations) {
            int day = operation.getDay();
            if (day > currentDay) {
                break;
            }
            Library library = getSchool(operation.getSchool());
            library.dealToday(operation);
            if (noBook){
                notFound.add(operation);
                noBook = false;
                // The user's own school has no copy, so any library returned here is another
                // school with an open copy; its request is queued there for lendBook.
                Library lender = checkBook(operation.getBook());
                if (lender!=null){
                    lender.addToLendBook(operation);
                }
            }


        }
        // A lender's stock can fall to zero after the request was queued, for example through a
        // local borrow handled later in the same loop, so such requests fall back to ordering.
        for (Library library : libraries) {
            for (Operation request : library.getToLendBooks()) {
                if (!library.containsBook(request.getBook())) {
                    notFound.add(request);
                }
            }
            library.getToLendBooks().removeIf(operation -> !library.containsBook(operation.getBook()));
        }




        // The outer loop places the orders grouped by the user's school, in the order of the
        // libraries list; all calls share orders, so the limit of three per user counts across
        // schools.
        for (Library lib:libraries){
            for (Operation order:notFound){
                Library library = checkBook(order.getBook());
                // An order is placed only when no library anywhere has an open copy; otherwise it
                // is silently skipped for today.
                if (library==null) {
                    library = getSchool(order.getSchool());
                    if (library.getSchool().equals(lib.getSchool())) {
                        library.order(order, orders);
                    }
                }

            }
        }





        // lendBook moves copies out and queues them at the requester's school; the returns printed
        // next were collected by returnBook during this day.
        for (Library library : libraries) {
            library.lendBook();
            for (Book book : library.getToReturnBooks()) {
                System.out.println(DateCal.dayToDate(currentDay) + " " +
                        book.getFrom() + "-" + book + " got transported by purchasing department" +
                        " in "+library.getSchool());
                System.out.println("(State) "+DateCal.dayToDate(currentDay) + " "+book+ " " +
                        "transfers from available to available");
            }
            library.getToReturnBooks().clear();
        }


        // Removing only today's entries relies on the ordering rule; any entry dated before today
        // would stay in the list.
        operations.removeIf((operation)->{
            return operation.getDay()==currentDay;
        });

    }


    /**
     * Returns the first library in list order that has at least one copy marked open, or null; a
     * school with copies that are not open is passed over.
     */
    public Library checkBook(Book book) {
        for (Library library:libraries){
            if (library.containsBook(book) && library.getBook(book).isOpen()){
                return library;
            }
        }
        return null;
    }

    public void setNoBook(boolean noBook) {
        this.noBook = noBook;
    }

}
