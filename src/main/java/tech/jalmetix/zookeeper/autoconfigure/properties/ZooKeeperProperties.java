package tech.jalmetix.zookeeper.autoconfigure.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 *
 * ZooKeeper相关的配置类，将前缀为spring.zookeeper的配置项绑定到Java对象上
 */
@Data
@ConfigurationProperties(prefix = ZooKeeperProperties.PREFIX)
public class ZooKeeperProperties {

    // 前缀常量，便于在配置文件中统一指定配置项的前缀路径
    public static final String PREFIX = "spring.zookeeper";

    // 默认的ZooKeeper连接字符串常量，用于指定ZooKeeper集群的连接信息
    public static final String DEFAULT_CONNECT_STRING = "127.0.0.1:2181";

    // 成员变量：存放ZooKeeper集群的连接字符串，可从配置文件中读取进行初始化赋值
    private String connectString = DEFAULT_CONNECT_STRING;

    // 成员变量：命名空间信息
    private String namespace;

    // 成员变量：重试次数，用于指定在与ZooKeeper交互过程中如果出错需要重试的次数
    private int retryCount = 5;

    // 成员变量：逝去的时间（单位：毫秒）
    private int elapsedTimeMs = 5000;

    // 成员变量：会话超时时间（单位：毫秒），用于指定ZooKeeper会话的最大空闲时间，超过则会话可能会被服务器端关闭
    private int sessionTimeoutMs = 60000;

    // 成员变量：连接超时时间（单位：毫秒），用于指定尝试连接ZooKeeper服务器时允许等待的最长时间
    private int connectionTimeoutMs = 5000;

}
