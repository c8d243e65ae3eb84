/**
 * Prints 11, because the conditional binds looser than +, so a non-null i yields i + 1.
 */
public class Test {
    public static void main(String[] args) {
        Integer i = 10;
        System.out.println(i==null?1:i + 1);
    }
}
