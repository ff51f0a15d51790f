// Stand-in for Luban's CompressionPredicate (top.zibin.luban), written from its callers (not the library's code).
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
