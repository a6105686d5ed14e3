/*
 * Holds one school's stock and handles each user operation for that school. Every library shares
 * one outBooks list with the others, so permission, smear and origin checks see loans from all
 * schools. Work queued during a day is drained later by the controller: toAddBooks and toBuyBooks
 * in sortBook on arranging days, waitingList in dealWait, toLendBooks in lendBook, lentBooks in
 * handLentBooks, and returnedBooks and toReturnBooks by the controller directly.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class Library {
    /**
     * Stock is split by type letter A, B and C and then keyed by id; each stored Book's number is
     * its count of copies on the shelf.
     */
    private final HashMap<Character,HashMap<Integer,Book>> books;
    private final String school;

    /**
     * Copies refused for repair or returned to their home school; each adds one copy on the next
     * sortBook.
     */
    private final ArrayList<Book> toAddBooks;
    /**
     * Copies owned here but returned at another school; the controller adds them to stock at the
     * start of the next day.
     */
    private final ArrayList<Book> returnedBooks;
    /**
     * Copies returned here but owned by another school; the controller prints and clears them the
     * same day.
     */
    private final ArrayList<Book> toReturnBooks;
    /**
     * Requests from other schools' users that this library is to fill from its own stock in
     * lendBook.
     */
    private final ArrayList<Operation> toLendBooks;
    /**
     * Copies lent to this school's users by other schools, delivered by handLentBooks on the
     * following day.
     */
    private final ArrayList<Operation> lentBooks;
    /**
     * Books ordered here that are absent from the catalogue; they are added to stock on the next
     * sortBook.
     */
    private final ArrayList<Book> toBuyBooks;
    private final ArrayList<Operation> waitingList;
    private final ArrayList<Operation> outBooks;
    /**
     * Set by the controller each day; used for the printed dates, while query, returnBook and
     * lostBook print the operation's own date text.
     */
    private int currentDay;

    private Controller controller;


    public Library(String school, ArrayList<Operation> outBooks) {
        this.school = school;
        this.books = new HashMap<>();
        this.books.put('A',new HashMap<>());
        this.books.put('B',new HashMap<>());
        this.books.put('C',new HashMap<>());
        lentBooks = new ArrayList<>();
        this.toAddBooks = new ArrayList<>();
        this.toBuyBooks = new ArrayList<>();
        this.returnedBooks = new ArrayList<>();
        this.waitingList = new ArrayList<>();
        this.toReturnBooks = new ArrayList<>();
        this.outBooks = outBooks;
        this.toLendBooks = new ArrayList<>();
        this.controller = null;

    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    /**
     * True as soon as an entry exists, even with zero copies; containsBook also requires at least
     * one copy.
     */
    public boolean hasBook(Book book) {
        return books.get(book.getType()).containsKey(book.getId());
    }


    public boolean containsBook(Book book) {
        if (!hasBook(book)) return false;
        return getBook(book).getNumber() > 0;
    }

    public void setCurrentDay(int currentDay) {
        this.currentDay = currentDay;
    }


    /**
     * Returns the stored instance, so changing its number changes the stock; null when there is no
     * entry.
     */
    public Book getBook(Book book) {
        return this.books.get(book.getType()).get(book.getId());
    }


    public void addBook(Book book) {
        this.books.get(book.getType()).put(book.getId(),book);
    }

    /**
     * Returned copies may be separate Book objects, so the stored entry is looked up and its count
     * raised. Each purchase gets at least three copies: a count of 1 becomes 3, and a count of 4
     * stays 4. The purchase then replaces any entry with the same type and id.
     */
    public void sortBook() {
        for (Book repairingBook : toAddBooks) {
            getBook(repairingBook).addNumber(1);
        }
        toAddBooks.clear();
        for (Book book : toBuyBooks) {
            if (book.getNumber() < 3) {
                book.setNumber(3);
            }
            System.out.println(DateCal.dayToDate(currentDay) + " " +
                    school + "-" + book + " got purchased by purchasing department in "+school);
            this.books.get(book.getType()).put(book.getId(),book);

        }
        toBuyBooks.clear();
    }


   /**
    * A non-B hit removes only that order and steps i back so that no entry is skipped. A B hit
    * runs clear, which drops all of the user's B orders at once, so the scan restarts from index 0
    * (i = -1, then the loop's increment).
    */
   public void dealWait() {
       for (int i = 0; i < waitingList.size(); i++) {
           Operation operation = waitingList.get(i);
           Book book = operation.getBook();
           if (containsBook(book)) {
               //lent book
               String date = DateCal.dayToDate(currentDay);
               String user = operation.getUserId();
               System.out.println(date + " ordering librarian lent " +
                       school + "-" + book + " to " + user);
               System.out.println("(State) "+DateCal.dayToDate(currentDay) + " "
                       +operation.getBook() + " transfers from available to out");
               System.out.println(date + " " + user + " borrowed " +
                       school + "-" + book + " from ordering librarian");
               //add to out books
               outBooks.add(operation);

               //remove from library
               getBook(book).addNumber(-1);
               if (operation.getBook().getType() != 'B') {
                   waitingList.remove(i);
                   i--;
               }else {
                   clear(user);
                   i = -1;
               }

           }
       }

   }



    /**
     * A borrow always prints a query first, and type A stops there. A permitted borrow with no
     * copy raises the controller's noBook flag. A refused borrow with a copy on the shelf takes
     * that copy out for repair until the next arranging day. Any operation name other than
     * borrowed, smeared or lost is handled as a return.
     */
    public void dealToday(Operation operation) {
        String op = operation.getOperation();
        if (op.equals("borrowed")) {
            boolean hasBook= query(operation);
            Book book = operation.getBook();
            if (book.getType() == 'A') return;
            if (checkPerm(operation.getUserId(), operation.getBook())) {
                if (!hasBook){
                    controller.setNoBook(true);
                    return;
                }
                borrow(operation);
            } else {
                if (!hasBook){
                    return;
                }

                //refused to lend
                String place;
                if (book.getType() == 'B') {
                    place = "borrowing and returning librarian";
                } else {
                    place = "self-service machine";
                }

                System.out.println(DateCal.dayToDate(currentDay) + " " +
                        place + " refused lending " + operation.getSchool() + "-" +
                        operation.getBook() + " to " + operation.getUserId());
                System.out.println("(State) "+DateCal.dayToDate(currentDay) + " "
                        +operation.getBook() + " transfers from available to notReady");

                //send to repair
                books.get(book.getType()).get(book.getId()).addNumber(-1);
                toAddBooks.add(operation.getBook());
            }

        } else if (op.equals("smeared")) {
            setSmeared(operation.getUserId(), operation.getBook());

        } else if (op.equals("lost")) {
            lostBook(operation);
        } else {

            returnBook(operation);
        }
    }

    /**
     * Prints the operation's raw date text instead of currentDay, then reports whether a copy is
     * on the shelf.
     */
    public boolean query(Operation operation) {
        String date = operation.getDate();
        String user = operation.getUserId();
        Book book = operation.getBook();
        System.out.println(date + " " + user + " queried " + book + " from self-service machine");
        System.out.println(date + " self-service machine provided information of " + book);
        return containsBook(book);
    }

    /**
     * Loans from every school count. A user with any B on loan is refused another B, and no user
     * may hold two books with the same string form; a user holding only C-3 may borrow B-1 but not
     * C-3.
     */
    public boolean checkPerm(String user, Book book) {
        ArrayList<Book> bookList = new ArrayList<>();
        for (Operation outBook : outBooks) {
            if (Objects.equals(outBook.getUserId(), user)) {
                bookList.add(outBook.getBook());
            }
        }
        for (Book heldBook : bookList) {
            if (book.getType() == heldBook.getType() && heldBook.getType() == 'B') {
                return false;
            }

            if (book.toString().equals(heldBook.toString())) {
                return false;
            }

        }
        return true;
    }

    /**
     * Counts the orders the user has already placed today, across all schools. It refuses a repeat
     * of a book the user is already waiting for here, and allows at most three; with three
     * counted, a fourth is refused.
     */
    public boolean checkOrder(ArrayList<Operation> orders,String user, Book book) {
        int cnt = 0;
        for (Operation order : orders) {
            if (Objects.equals(order.getUserId(), user)) {
                cnt++;
            }
        }
        for (Operation operation : waitingList) {
            if (operation.getBook().toString().equals(book.toString()) &&
                    Objects.equals(operation.getUserId(), user)) {
                return false;
            }
        }
        return cnt < 3;
    }

    /**
     * Checks are done in order: loan permission, then the order limit, and only then is the order
     * recorded in both lists. A book with any catalogue entry, even with zero copies, is only
     * waited for; otherwise it is queued for purchase, or a queued purchase with the same string
     * form gets one more copy.
     */
    public void order(Operation operation,ArrayList<Operation> orders) {
        String user = operation.getUserId();
        Book book = operation.getBook();
        if (!checkPerm(user, book)) {
            return;
        }
        if (!checkOrder(orders, user, book)) {
            return;
        }
        orders.add(operation);

        waitingList.add(operation);
        String date = DateCal.dayToDate(currentDay);
        System.out.println(date + " " + user + " ordered " +
                school + "-" + book + " from ordering librarian");

        System.out.println(date + " ordering librarian recorded " +
                user + "'s order of " + school + "-" + book);


        if (hasBook(book)) {
            return;
        }
        if (!toBuyBooks.contains(book)) {
            toBuyBooks.add(book);
        } else {
            for (Book toBuyBook : toBuyBooks) {
                if (toBuyBook.toString().equals(book.toString())) {
                    toBuyBook.addNumber(1);
                }
            }
        }
    }

    /**
     * Borrowing a B fills the user's single B slot, so their pending B orders and interschool B
     * requests here are dropped first.
     */
    public void borrow(Operation operation) {
        String date = DateCal.dayToDate(currentDay);
        String user = operation.getUserId();
        Book book = operation.getBook();
        String place;
        if (book.getType() == 'B') {
            place = "borrowing and returning librarian";
            clear(user);

        } else {
            place = "self-service machine";
        }
        System.out.println(date + " " + place + " lent " +
                school + "-" + book + " to " + user);
        System.out.println("(State) "+DateCal.dayToDate(currentDay) + " "
                +operation.getBook() + " transfers from available to out");
        System.out.println(date + " " + user + " borrowed " +
                school + "-" + book + " from " + place);
        //add to out books
        outBooks.add(operation);
        //remove from library
        getBook(book).addNumber(-1);
    }

   /**
    * Only the user's B entries are removed; their A and C entries stay.
    */
   public void clear(String user) {
       waitingList.removeIf((operation -> Objects.equals(operation.getUserId(), user) &&
               operation.getBook().getType() == 'B'));
       toLendBooks.removeIf((operation -> Objects.equals(operation.getUserId(), user) &&
               operation.getBook().getType() == 'B'));
   }

    /**
     * Uses the first matching loan; false when the user has no such loan.
     */
    public boolean isSmeared(String user, Book book) {
        for (Operation outBook : outBooks) {
            if (Objects.equals(outBook.getUserId(), user) && outBook.getBook().toString().equals(book.toString())) {
                return outBook.getBook().isSmeared();
            }
        }
        return false;
    }


    /**
     * The fine is charged before the return is logged. The loan's from decides the owner: local
     * copies wait in toAddBooks, while others are marked with the owner and queued both here and
     * in the owner's returnedBooks. cleanOut runs last because getOrigin and the second isSmeared
     * both need the loan record to still be present.
     */
    public void returnBook(Operation operation) {
        String date = operation.getDate();
        String user = operation.getUserId();
        Book book = operation.getBook();

        if (isSmeared(user, book)) {
            String place = "borrowing and returning librarian";
            System.out.println(date + " " + user + " got punished by " + place);
            System.out.println(date + " " + place + " received " + user + "'s fine");

        }


        String place;
        if (book.getType() == 'B') {
            place = "borrowing and returning librarian";
        } else {
            place = "self-service machine";
        }
        String originSchool = getOrigin(user,book);
        // Local loans never set from, so null means the copy belongs to this school.
        if (originSchool == null) {
            originSchool = school;

        }

        if (originSchool.equals(school)) {
            toAddBooks.add(book);
        }else {
            book.setFrom(originSchool);
            toReturnBooks.add(book);
            controller.getSchool(originSchool).receiveReturn(book);
        }

        System.out.println(date + " " + user + " returned " +
                originSchool + "-" + book + " to " + place);
        System.out.println(date + " " + place + " collected "
                + originSchool + "-" + book + " from " + user);
        System.out.println("(State) "+DateCal.dayToDate(currentDay) + " "
                +operation.getBook() + " transfers from out to notReady");
        if (isSmeared(user, book)) {
            System.out.println(date + " " + originSchool + "-" + book +
                    " got repaired by logistics division in "+school);
            System.out.println("(State) "+DateCal.dayToDate(currentDay) + " "
                    +operation.getBook() + " transfers from notReady to notReady");
        }

        cleanOut(user, book);
    }



    /**
     * Removes only the first matching loan, and returning right after the remove avoids iterating
     * further over the list it just changed.
     */
    public void cleanOut(String user, Book book) {
        for (Operation outBook : outBooks) {
            if (Objects.equals(outBook.getUserId(), user) && outBook.getBook().toString().equals(book.toString())) {
                outBooks.remove(outBook);
                return;
            }
        }
    }


    /**
     * Marks the Book object held by each matching loan, which is the one returnBook later checks
     * through isSmeared.
     */
    public void setSmeared(String user, Book book) {
        for (Operation outBook : outBooks) {
            if (Objects.equals(outBook.getUserId(), user) && outBook.getBook().toString().equals(book.toString())) {
                outBook.getBook().setSmeared(true);
            }
        }
    }


    /**
     * Fines the user and ends the loan; no copy is added back to any stock.
     */
    public void lostBook(Operation operation) {
        String date = operation.getDate();
        String user = operation.getUserId();

        String place = "borrowing and returning librarian";

        System.out.println(date + " " + user + " got punished by " + place);
        System.out.println(date + " " + place + " received " + user + "'s fine");

        cleanOut(user, operation.getBook());
    }

    public String getSchool() {
        return school;
    }

    /**
     * Returns the lending school recorded by lendBook, or null for loans made locally.
     */
    public String getOrigin(String user,Book book) {
        for (Operation operation : outBooks) {
            if (operation.getUserId().equals(user) && operation.getBook().toString().equals(book.toString())) {

                return operation.getFrom();
            }
        }
        return null;
    }

    public void receiveReturn(Book book) {
        returnedBooks.add(book);
    }

    /**
     * A request is not queued when the same user already has the same book queued here, or when
     * both are B books for the same user.
     */
    public void addToLendBook(Operation operation) {
        for (Operation toLendBook : toLendBooks) {
            if (toLendBook.getBook().toString().equals(operation.getBook().toString())
                    && operation.getUserId().equals(toLendBook.getUserId())) {
                return;
            }
            if (operation.getBook().getType() == 'B' && toLendBook.getBook().getType() == 'B'
                    && operation.getUserId().equals(toLendBook.getUserId())) {
                return;
            }

        }
        toLendBooks.add(operation);
    }

    public void addLentBooks(Operation operation) {
        lentBooks.add(operation);
    }

    /**
     * Once a copy is delivered, the matching waiting orders are dropped: for C only the same book,
     * and for B every B order by the user.
     */
    public void handLentBooks() {
        for (Operation lentBook : lentBooks) {
            System.out.println(DateCal.dayToDate(currentDay) + " " +
                    "purchasing department lent " + lentBook.getFrom() + "-"
                    + lentBook.getBook() + " to " + lentBook.getUserId());
            System.out.println("(State) "+DateCal.dayToDate(currentDay) + " "
                    +lentBook.getBook() + " transfers from available to out");

            System.out.println(DateCal.dayToDate(currentDay) + " " +
                    lentBook.getUserId() + " borrowed " + lentBook.getFrom()
                    + "-" + lentBook.getBook() + " from purchasing department");

            if (lentBook.getBook().getType() == 'C'){
                waitingList.removeIf(operation -> operation.getUserId().equals(lentBook.getUserId()) &&
                        operation.getBook().toString().equals(lentBook.getBook().toString()));
            }else {
                waitingList.removeIf(operation -> operation.getUserId().equals(lentBook.getUserId())&&
                        operation.getBook().getType() == 'B');
            }


        }
        lentBooks.clear();
    }

    /**
     * Permission is checked against the live outBooks list, so a loan recorded earlier in this
     * same loop counts. Each granted request takes one copy from this stock, is stamped with this
     * school as its origin, and is queued at the requester's school for the next day. Refused
     * requests are discarded by the final clear.
     */
    public void lendBook() {
        for (Operation toLendBook : toLendBooks) {
            if (!this.checkPerm(toLendBook.getUserId(), toLendBook.getBook())) {
                continue;
            }
            toLendBook.setFrom(school);

            System.out.println(DateCal.dayToDate(currentDay) + " " +
                    school + "-" + toLendBook.getBook() + " got transported by purchasing department" +
                    " in "+school);
            System.out.println("(State) "+DateCal.dayToDate(currentDay) + " "
                    +toLendBook.getBook() + " transfers from available to available");
            getBook(toLendBook.getBook()).addNumber(-1);

            outBooks.add(toLendBook);
            controller.getSchool(toLendBook.getSchool()).addLentBooks(toLendBook);
        }
        toLendBooks.clear();
    }

    public ArrayList<Book> getReturnedBooks() {
        return returnedBooks;
    }

    public ArrayList<Book> getToReturnBooks() {
        return toReturnBooks;
    }

    public ArrayList<Operation> getToLendBooks() {
        return toLendBooks;
    }

    public ArrayList<Operation> getLentBooks() {
        return lentBooks;
    }
}
