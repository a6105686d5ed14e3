/**
 * Entry point: hands control to a Parser, which reads all input from standard input and runs the
 * simulation.
 */
public class MainClass {

    public static void main(String[] args) {
        Parser parser = new Parser();
        parser.run();
    }
}
