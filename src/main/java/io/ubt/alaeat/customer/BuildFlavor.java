package io.ubt.alaeat.customer;

/**
 * BuildFlavor 构建变体（1 生产，2 演示，3 开发，4 测试）
 */
public class BuildFlavor {
    public static final int flavor = 3;
}
