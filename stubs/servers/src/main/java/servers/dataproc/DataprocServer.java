// Stand-in for the Google Dataproc service (gRPC, ClusterController and JobController), written from the calls the plug-in's BdtDataprocClient makes.
package servers.dataproc;

import com.google.cloud.dataproc.v1.Cluster;
import com.google.cloud.dataproc.v1.ClusterConfig;
import com.google.cloud.dataproc.v1.ClusterControllerGrpc;
import com.google.cloud.dataproc.v1.ClusterStatus;
import com.google.cloud.dataproc.v1.CreateClusterRequest;
import com.google.cloud.dataproc.v1.DeleteClusterRequest;
import com.google.cloud.dataproc.v1.EndpointConfig;
import com.google.cloud.dataproc.v1.GetClusterRequest;
import com.google.cloud.dataproc.v1.GetJobRequest;
import com.google.cloud.dataproc.v1.InstanceGroupConfig;
import com.google.cloud.dataproc.v1.Job;
import com.google.cloud.dataproc.v1.JobControllerGrpc;
import com.google.cloud.dataproc.v1.JobPlacement;
import com.google.cloud.dataproc.v1.JobReference;
import com.google.cloud.dataproc.v1.JobStatus;
import com.google.cloud.dataproc.v1.ListClustersRequest;
import com.google.cloud.dataproc.v1.ListClustersResponse;
import com.google.cloud.dataproc.v1.ListJobsRequest;
import com.google.cloud.dataproc.v1.ListJobsResponse;
import com.google.cloud.dataproc.v1.SoftwareConfig;
import com.google.cloud.dataproc.v1.StartClusterRequest;
import com.google.cloud.dataproc.v1.StopClusterRequest;
import com.google.cloud.dataproc.v1.SubmitJobRequest;
import com.google.longrunning.Operation;
import com.google.protobuf.Timestamp;
import io.grpc.Server;
import io.grpc.Status;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Dataproc starts and manages machines, so it is not rebuilt: this server keeps, per project and region, the clusters
 * created (CreateCluster, or {@link #createCluster} from a test or the command line) with their state, VM instance
 * names and web interface addresses, and the jobs submitted to them. A cluster goes CREATING, then RUNNING;
 * StopCluster takes it through STOPPING to STOPPED, StartCluster through STARTING back to RUNNING, DeleteCluster through
 * DELETING out of the list. A job goes PENDING, RUNNING, DONE; a job is only taken by a RUNNING cluster. Only the
 * projects the server was started with exist. It listens on loopback without TLS and asks for no credentials.
 */
public final class DataprocServer implements AutoCloseable {
  /**
   * Each state change here takes a fixed 700 ms, far shorter than the real service takes to
   * create, stop or start a cluster.
   */
  private static final long PHASE_MILLIS = 700;

  private final Server server;
  private final Set<String> projects;
  private final Map<String, Cluster> clusters = new LinkedHashMap<>();
  private final Map<String, Job> jobs = new LinkedHashMap<>();
  private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "dataproc stand-in");
    thread.setDaemon(true);
    return thread;
  });

  private DataprocServer(int port, Set<String> projects) throws IOException {
    this.projects = projects;
    server = NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), port))
      .addService(new Clusters()).addService(new Jobs()).build().start();
  }

  public static DataprocServer start(int port, String... projects) throws IOException {
    return new DataprocServer(port, Set.of(projects));
  }

  public int port() {
    return server.getPort();
  }

  /**
   * Creates a cluster with a master and the given number of workers; webInterfaces maps a web interface's name to its
   * address (the component gateway's). The cluster is CREATING, then RUNNING.
   */
  public synchronized Cluster createCluster(String project, String region, String name, int workers, Map<String, String> webInterfaces) {
    ClusterConfig config = ClusterConfig.newBuilder()
      .setMasterConfig(group(1, name + "-m", "n2-standard-4"))
      .setWorkerConfig(group(workers, name + "-w-", "n2-standard-4"))
      .setSoftwareConfig(SoftwareConfig.newBuilder().setImageVersion("2.1-debian11"))
      .setEndpointConfig(EndpointConfig.newBuilder().putAllHttpPorts(webInterfaces).setEnableHttpPortAccess(!webInterfaces.isEmpty()))
      .build();
    return create(Cluster.newBuilder().setProjectId(project).setClusterName(name).setConfig(config).build(), region);
  }

  private static InstanceGroupConfig group(int count, String prefix, String machineType) {
    InstanceGroupConfig.Builder group = InstanceGroupConfig.newBuilder().setNumInstances(count).setMachineTypeUri(machineType);
    if (count == 1 && prefix.endsWith("-m")) group.addInstanceNames(prefix);
    else for (int i = 0; i < count; i++) group.addInstanceNames(prefix + i);
    return group.build();
  }

  private synchronized Cluster create(Cluster cluster, String region) {
    String key = key(cluster.getProjectId(), region, cluster.getClusterName());
    if (clusters.containsKey(key)) throw Status.ALREADY_EXISTS.withDescription("Already exists: Cluster " + key).asRuntimeException();
    Cluster created = cluster.toBuilder().setClusterUuid(UUID.randomUUID().toString()).setStatus(status(ClusterStatus.State.CREATING)).build();
    clusters.put(key, created);
    later(key, ClusterStatus.State.CREATING, ClusterStatus.State.RUNNING);
    return created;
  }

  /** The jobs submitted so far, in the order they came. */
  public synchronized List<Job> jobs() {
    return new ArrayList<>(jobs.values());
  }

  private static ClusterStatus status(ClusterStatus.State state) {
    return ClusterStatus.newBuilder().setState(state).setStateStartTime(now()).build();
  }

  private static Timestamp now() {
    Instant now = Instant.now();
    return Timestamp.newBuilder().setSeconds(now.getEpochSecond()).setNanos(now.getNano()).build();
  }

  private static String key(String project, String region, String name) {
    return "projects/" + project + "/regions/" + region + "/clusters/" + name;
  }

  /** Moves the cluster on to the next state after a while, unless it has left the state meanwhile. */
  private void later(String key, ClusterStatus.State from, ClusterStatus.State to) {
    timer.schedule(() -> {
      synchronized (this) {
        Cluster cluster = clusters.get(key);
        if (cluster == null || cluster.getStatus().getState() != from) return;
        if (to == null) clusters.remove(key);
        else clusters.put(key, cluster.toBuilder().setStatus(status(to)).addStatusHistory(cluster.getStatus()).build());
      }
    }, PHASE_MILLIS, TimeUnit.MILLISECONDS);
  }

  private void checkProject(String project) {
    if (!projects.contains(project)) {
      throw Status.PERMISSION_DENIED.withDescription("Permission denied on project " + project + " (or it may not exist)").asRuntimeException();
    }
  }

  private synchronized Cluster cluster(String project, String region, String name) {
    checkProject(project);
    Cluster cluster = clusters.get(key(project, region, name));
    if (cluster == null) throw Status.NOT_FOUND.withDescription("Not found: Cluster " + key(project, region, name)).asRuntimeException();
    return cluster;
  }

  /** Takes the cluster from one state through a passing state to the next; any other state is refused. */
  private synchronized Operation change(String project, String region, String name, ClusterStatus.State expected,
                                        ClusterStatus.State passing, ClusterStatus.State next) {
    Cluster cluster = cluster(project, region, name);
    if (expected != null && cluster.getStatus().getState() != expected) {
      throw Status.FAILED_PRECONDITION.withDescription("Cluster " + name + " is " + cluster.getStatus().getState()
                                                       + ", not " + expected).asRuntimeException();
    }
    String key = key(project, region, name);
    clusters.put(key, cluster.toBuilder().setStatus(status(passing)).addStatusHistory(cluster.getStatus()).build());
    later(key, passing, next);
    return operation(project, region);
  }

  /**
   * The Operation carries only a name. It is never marked done and holds no metadata or result. No
   * Operations service is registered, so a client that polls it gets UNIMPLEMENTED, unlike
   * Dataproc, whose operations can be polled to completion.
   */
  private static Operation operation(String project, String region) {
    return Operation.newBuilder().setName("projects/" + project + "/regions/" + region + "/operations/" + UUID.randomUUID()).build();
  }

  private synchronized Job submit(SubmitJobRequest request) {
    Job job = request.getJob();
    String clusterName = job.getPlacement().getClusterName();
    Cluster cluster = cluster(request.getProjectId(), request.getRegion(), clusterName);
    if (cluster.getStatus().getState() != ClusterStatus.State.RUNNING) {
      throw Status.FAILED_PRECONDITION.withDescription("Cluster " + clusterName + " is not running").asRuntimeException();
    }
    if (job.getTypeJobCase() == Job.TypeJobCase.TYPEJOB_NOT_SET) {
      throw Status.INVALID_ARGUMENT.withDescription("The job has no type").asRuntimeException();
    }
    if (job.hasSparkJob() && job.getSparkJob().getMainClass().isEmpty() && job.getSparkJob().getMainJarFileUri().isEmpty()) {
      throw Status.INVALID_ARGUMENT.withDescription("A Spark job needs a main class or a main jar").asRuntimeException();
    }
    String id = job.getReference().getJobId().isEmpty() ? UUID.randomUUID().toString() : job.getReference().getJobId();
    if (jobs.containsKey(id)) throw Status.ALREADY_EXISTS.withDescription("Already exists: Job " + id).asRuntimeException();
    // The driver output URI uses a fixed bucket name here, while Dataproc places it in the
    // cluster's staging bucket.
    Job submitted = job.toBuilder()
      .setReference(JobReference.newBuilder().setProjectId(request.getProjectId()).setJobId(id))
      .setPlacement(JobPlacement.newBuilder().setClusterName(clusterName).setClusterUuid(cluster.getClusterUuid()))
      .setStatus(JobStatus.newBuilder().setState(JobStatus.State.PENDING).setStateStartTime(now()))
      .setDriverOutputResourceUri("gs://dataproc-staging/" + clusterName + "/jobs/" + id + "/driveroutput")
      .build();
    jobs.put(id, submitted);
    advance(id, JobStatus.State.PENDING, JobStatus.State.RUNNING);
    return submitted;
  }

  private void advance(String id, JobStatus.State from, JobStatus.State to) {
    timer.schedule(() -> {
      synchronized (this) {
        Job job = jobs.get(id);
        if (job == null || job.getStatus().getState() != from) return;
        jobs.put(id, job.toBuilder().addStatusHistory(job.getStatus())
          .setStatus(JobStatus.newBuilder().setState(to).setStateStartTime(now())).build());
        // Every job ends DONE after two phases and nothing is run, while Dataproc runs the driver
        // and can end a job in ERROR or CANCELLED.
        if (to == JobStatus.State.RUNNING) advance(id, JobStatus.State.RUNNING, JobStatus.State.DONE);
      }
    }, PHASE_MILLIS, TimeUnit.MILLISECONDS);
  }

  private static <T> void answer(StreamObserver<T> observer, Supplier<T> body) {
    try {
      observer.onNext(body.get());
      observer.onCompleted();
    }
    catch (RuntimeException e) {
      observer.onError(e instanceof io.grpc.StatusRuntimeException ? e : Status.INTERNAL.withDescription(e.toString()).asRuntimeException());
    }
  }

  /**
   * Cluster calls not overridden here, such as updateCluster and diagnoseCluster, fall to the
   * generated base class, which answers UNIMPLEMENTED.
   */
  private final class Clusters extends ClusterControllerGrpc.ClusterControllerImplBase {
    @Override
    public void createCluster(CreateClusterRequest request, StreamObserver<Operation> observer) {
      answer(observer, () -> {
        checkProject(request.getProjectId());
        // The cluster is stored as sent, and its config is not validated. Unlike Dataproc, no
        // defaults such as instance names, image version or machine types are filled in.
        create(request.getCluster().toBuilder().setProjectId(request.getProjectId()).build(), request.getRegion());
        return operation(request.getProjectId(), request.getRegion());
      });
    }

    @Override
    public void getCluster(GetClusterRequest request, StreamObserver<Cluster> observer) {
      answer(observer, () -> cluster(request.getProjectId(), request.getRegion(), request.getClusterName()));
    }

    @Override
    public void listClusters(ListClustersRequest request, StreamObserver<ListClustersResponse> observer) {
      answer(observer, () -> {
        checkProject(request.getProjectId());
        // The request's filter, page size and page token are ignored. Every cluster of the project
        // and region comes back in one page, while Dataproc applies them.
        String prefix = key(request.getProjectId(), request.getRegion(), "");
        synchronized (DataprocServer.this) {
          ListClustersResponse.Builder response = ListClustersResponse.newBuilder();
          clusters.forEach((key, cluster) -> {
            if (key.startsWith(prefix)) response.addClusters(cluster);
          });
          return response.build();
        }
      });
    }

    @Override
    public void stopCluster(StopClusterRequest request, StreamObserver<Operation> observer) {
      answer(observer, () -> change(request.getProjectId(), request.getRegion(), request.getClusterName(),
                                    ClusterStatus.State.RUNNING, ClusterStatus.State.STOPPING, ClusterStatus.State.STOPPED));
    }

    @Override
    public void startCluster(StartClusterRequest request, StreamObserver<Operation> observer) {
      answer(observer, () -> change(request.getProjectId(), request.getRegion(), request.getClusterName(),
                                    ClusterStatus.State.STOPPED, ClusterStatus.State.STARTING, ClusterStatus.State.RUNNING));
    }

    @Override
    public void deleteCluster(DeleteClusterRequest request, StreamObserver<Operation> observer) {
      answer(observer, () -> change(request.getProjectId(), request.getRegion(), request.getClusterName(),
                                    null, ClusterStatus.State.DELETING, null));
    }
  }

  /**
   * Only submit, get and list are served. Other JobController calls such as cancelJob and
   * deleteJob fall to the generated base class, which answers UNIMPLEMENTED.
   */
  private final class Jobs extends JobControllerGrpc.JobControllerImplBase {
    @Override
    public void submitJob(SubmitJobRequest request, StreamObserver<Job> observer) {
      answer(observer, () -> submit(request));
    }

    @Override
    public void getJob(GetJobRequest request, StreamObserver<Job> observer) {
      answer(observer, () -> {
        checkProject(request.getProjectId());
        synchronized (DataprocServer.this) {
          // Jobs are looked up by id alone and the request's region is not checked, whereas
          // Dataproc keeps jobs per region.
          Job job = jobs.get(request.getJobId());
          if (job == null) throw Status.NOT_FOUND.withDescription("Not found: Job " + request.getJobId()).asRuntimeException();
          return job;
        }
      });
    }

    @Override
    public void listJobs(ListJobsRequest request, StreamObserver<ListJobsResponse> observer) {
      answer(observer, () -> {
        checkProject(request.getProjectId());
        synchronized (DataprocServer.this) {
          ListJobsResponse.Builder response = ListJobsResponse.newBuilder();
          // Only the project and cluster name are matched, and jobs of all regions are listed. The
          // request's filter, job state matcher and paging are ignored.
          jobs.values().stream()
            .filter(job -> job.getReference().getProjectId().equals(request.getProjectId()))
            .filter(job -> request.getClusterName().isEmpty() || job.getPlacement().getClusterName().equals(request.getClusterName()))
            .forEach(response::addJobs);
          return response.build();
        }
      });
    }
  }

  @Override
  public void close() {
    timer.shutdownNow();
    server.shutdownNow();
  }

  /** Arguments: port, project, region, then the web interfaces of a first cluster "demo" as name=address. */
  public static void main(String[] args) throws Exception {
    DataprocServer server = start(Integer.parseInt(args[0]), args[1]);
    Map<String, String> webInterfaces = new LinkedHashMap<>();
    for (int i = 3; i < args.length; i++) {
      String[] parts = args[i].split("=", 2);
      webInterfaces.put(parts[0], parts[1]);
    }
    server.createCluster(args[1], args[2], "demo", 2, webInterfaces);
    System.out.println("Dataproc stand-in ready at http://127.0.0.1:" + server.port() + " (project " + args[1] + ", region " + args[2] + ")");
    server.server.awaitTermination();
  }
}
