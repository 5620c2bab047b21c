/*
 * Sets up Spring beans for ZooKeeper worker IDs, with the settings taken from the
 * spring.zookeeper.* properties. It builds a Curator client from the connect string, the timeouts
 * and the retry settings. Spring starts and closes that client, and a ZooKeeperService is built on
 * it together with the configured namespace.
 */
package tech.jalmetix.zookeeper.autoconfigure;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryNTimes;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import tech.jalmetix.zookeeper.autoconfigure.properties.ZooKeeperProperties;
import tech.jalmetix.zookeeper.service.ZooKeeperService;

/**
 * Imported by {@code @EnableZooKeeper}: binds spring.zookeeper.* and provides a started Curator
 * client, closed with the context, and the ZooKeeperService built on it.
 */
@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties(ZooKeeperProperties.class)
public class ZooKeeperAutoConfiguration {

    /**
     * Spring calls start before any bean can use the client, so the service gets a connected
     * client. On context shutdown, close ends the session, and the integration test relies on that
     * to see the worker ID freed.
     */
    @Bean(initMethod = "start", destroyMethod = "close")
    public CuratorFramework curatorFramework(ZooKeeperProperties properties) {
        // RetryNTimes retries a failed operation up to retryCount times and waits elapsedTimeMs
        // between tries.
        return CuratorFrameworkFactory.builder()
                .connectString(properties.getConnectString())
                .sessionTimeoutMs(properties.getSessionTimeoutMs())
                .connectionTimeoutMs(properties.getConnectionTimeoutMs())
                .retryPolicy(new RetryNTimes(properties.getRetryCount(), properties.getElapsedTimeMs()))
                .build();
    }

    @Bean
    public ZooKeeperService zooKeeperService(CuratorFramework curatorFramework, ZooKeeperProperties properties) {
        // 命名空间只交给服务，由它拼接到自己的路径上
        return new ZooKeeperService(curatorFramework, properties.getNamespace());
    }

}
