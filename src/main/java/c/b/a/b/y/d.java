package c.b.a.b.y;

public class d extends c.b.a.b.k.e.a_2 {
}
