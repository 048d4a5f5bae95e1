package cn.vipapps;

/**
 * The one callback shape of the app: run(isError, result).
 */
public interface CALLBACK<T> {
    void run(boolean isError, T result);
}
